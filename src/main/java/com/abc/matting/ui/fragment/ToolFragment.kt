/*
 * Shows a four-column grid of pictures and seven tool entries, each of which asks for storage
 * permission, logs an analytics event and opens a single-image picker under its own request code,
 * so the returned result can be told apart by that code. Every view lookup goes through
 * findViewById, which fills viewCache lazily from the current root view. onDestroyView empties
 * that cache, so views are only looked up again once a new root exists. setPictures feeds the
 * adapter, and onResume shows or hides the empty-state layout from the adapter's item count.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.adapter.MainPicAdapter
import com.abc.matting.bean.PictureBean
import com.abc.matting.ui.activity.MoreActivity
import com.elmemex.base.baseclass.BaseFragment
import com.umeng.analytics.MobclickAgent
import unnamed.ImageEngines
import unnamed.MimeTypes
import unnamed.PermissionHelper
import unnamed.PhotoPicker
import unnamed.PickerStyles

class ToolFragment : BaseFragment(), MainPicAdapter.OnPictureActionListener {
    /**
     * Maps view ids to views found in the current root. It stays null until the first lookup and
     * is emptied when the view is destroyed, so views from an old layout are not returned later.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Created once with the fragment and kept across view recreation; initData attaches it to the
     * newly found RecyclerView each time.
     */
    val adapter = MainPicAdapter()
    /**
     * Holds the last list passed to setPictures; nothing in this class reads it back.
     */
    private var pictures: List<PictureBean> = ArrayList()


    /**
     * The position is ignored, so tapping any picture leads to the same screen as the more button.
     */
    override fun onPicClick(position: Int) {
        startActivity(Intent(context, MoreActivity::class.java))
    }

    override fun onMoreClick() {
        startActivity(Intent(context, MoreActivity::class.java))
    }

    override fun getLayoutId() = R.layout.fragment_tool

    override fun initData() {
        super.initData()
        adapter.setCallback(this)
        // The second lookup of the recycler on the next line is answered from viewCache.
        findViewById<RecyclerView>(R.id.recycler)!!.layoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.recycler)!!.adapter = adapter

        // Each tool asks for storage access, then opens the picker for a single image with its own request code
        findViewById<LinearLayout>(R.id.tailoring)!!.setOnClickListener {
            // The second lambda is empty, so nothing in this fragment runs on that path. The
            // analytics event is logged only inside the first lambda, before the picker opens.
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10005_pic_clipping")
                // The cast needs the fragment to be attached to an Activity at click time. The
                // chain asks for one image only, with the camera entry shown.
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)

                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(114)
            }, {})
        }
        findViewById<LinearLayout>(R.id.filter)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10006_add_filter")
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)

                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(115)
            }, {})
        }
        findViewById<LinearLayout>(R.id.adjust)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10007_tone_adjustment")
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)
                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(116)
            }, {})

        }
        // The request codes do not follow the layout order. They are addText 111, scale 112,
        // stickers 113, tailoring 114, filter 115, adjust 116 and doodle 117.
        findViewById<LinearLayout>(R.id.addText)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10008_add_text")
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)
                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(111)
            }, {})

        }
        findViewById<LinearLayout>(R.id.scale)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10009_enlarge")
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)
                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(112)
            }, {})

        }
        findViewById<LinearLayout>(R.id.stickers)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10010_sticker")
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)
                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(113)
            }, {})

        }
        findViewById<LinearLayout>(R.id.doodle)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                MobclickAgent.onEvent(mActivity, "10011_mosaic")
                PhotoPicker.create(context as Activity)
                    .openGallery(MimeTypes.ofImage())
                    .imageEngine(ImageEngines.create())
                    .showCamera(true)
                    .multipleSelect(false)
                    .selectionStyle(PickerStyles.defaultStyle())
                    .maxSelectNum(1)
                    .forResult(117)
            }, {})

        }
    }

    /**
     * This does not touch the noData layout, which is only updated in onResume. A list set while
     * the fragment is visible leaves that layout unchanged until the next resume.
     */
    fun setPictures(list: List<PictureBean>) {
        pictures = list
        adapter.setPictures(list)
    }

    override fun onResume() {
        super.onResume()
        // With an empty list, itemCount is 0 and noData is shown. With three pictures it is
        // hidden.
        if (adapter.itemCount == 0) {
            setViewsVisible(findViewById<LinearLayout>(R.id.noData)!!)
        } else {
            setViewsGone(findViewById<LinearLayout>(R.id.noData)!!)
        }
    }

    /**
     * The safe call makes this a no-op before the first lookup has created the map.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks a view up in the fragment's root once and keeps it for later calls
    fun <T : View> findViewById(id: Int): T? {
        // The map is created on first use instead of at construction, so the field can also be
        // null after clearing elsewhere.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The cast is unchecked. Asking for the same id with a different view type returns null
        // instead of throwing.
        var view = viewCache!![id] as? T
        return if (view == null) {
            // Before onCreateView or after the view is gone, this returns null without caching.
            // The callers' !! then throws.
            val root = this.view ?: return null
            view = root.findViewById(id)
            // A missing id stores null. That reads back as a miss, so the root is searched again
            // on every later call.
            viewCache!![id] = view
            view
        } else {
            view
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after the base teardown, so no reference to the destroyed view tree
        // is kept.
        clearViewCache()
    }
}
