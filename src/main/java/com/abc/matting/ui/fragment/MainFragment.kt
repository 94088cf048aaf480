/*
 * Builds a home screen of feature tiles that start picture-editing flows. initData starts the
 * looping animation and binds a four-column grid to an adapter that calls back into this fragment.
 * It then shows either the animated tile or the static banner depending on the distribution
 * channel, and attaches one click handler per tile. Most handlers pass PermissionHelper a
 * rationale text, a permission list and a lambda; that lambda logs a MobclickAgent event and then
 * starts an activity with a mode extra or opens a one-image gallery picker under a tile-specific
 * request code. onResume shows or hides the empty-state view from the adapter's item count.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.adapter.MainPicAdapter
import com.abc.matting.bean.PictureBean
import com.abc.matting.ui.activity.MoreActivity
import com.abc.matting.ui.activity.OldActivity
import com.abc.matting.ui.activity.PortraitActivity
import com.elmemex.base.baseclass.BaseFragment
import com.umeng.analytics.MobclickAgent
import unnamed.ChannelManager
import unnamed.ImageEngines
import unnamed.MimeTypes
import unnamed.PermissionHelper
import unnamed.PhotoPicker
import unnamed.PickerStyles
import unnamed.ToastHelper

/**
 * Registers itself with MainPicAdapter as the OnPictureActionListener, so grid taps come back
 * through onPicClick and onMoreClick below.
 */
class MainFragment : BaseFragment(), MainPicAdapter.OnPictureActionListener {
    /**
     * Set by whoever hosts the fragment. While it is null, tapping the face tile only logs the
     * analytics event and nothing else happens.
     */
    var faceCallback: (() -> Unit)? = null
    /**
     * Kept as a field so the same AnimationDrawable taken from iv_anim's background stays
     * reachable after initData returns.
     */
    private var animationDrawable: AnimationDrawable? = null
    /**
     * Created with the fragment and bound to the RecyclerView in initData; onResume reads its
     * itemCount to decide whether the empty-state view shows.
     */
    var adapter = MainPicAdapter()
    var pictures: List<PictureBean> = ArrayList()

    /**
     * The position argument is not read, so every picture in the grid opens the same MoreActivity
     * screen as the "more" entry.
     */
    override fun onPicClick(position: Int) {
        startActivity(Intent(context, MoreActivity::class.java))
    }

    override fun onMoreClick() {
        startActivity(Intent(context, MoreActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Every view lookup here goes through requireView(), so this must only run once the fragment's
     * view exists, or requireView() throws IllegalStateException.
     */
    override fun initData() {
        super.initData()
        // The cast assumes the layout gives iv_anim an AnimationDrawable background, such as an
        // animation-list. Any other drawable makes the cast throw ClassCastException before the
        // rest of the setup runs.
        animationDrawable = requireView().findViewById<ImageView>(R.id.iv_anim).background as AnimationDrawable
        animationDrawable?.start()
        adapter.setCallback(this)
        // Uses a span count of 4, so the grid fills rows of four cells; for example, six pictures
        // lay out as one full row of four and a second row of two.
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Only an exact match with this one channel string shows the static banner. Every other
        // channel value, including an empty one, shows the animated tile, and exactly one of the
        // two views is ever visible.
        val channel = ChannelManager.getChannel()
        if (channel == "_xiaomi") {
            setViewsGone(requireView().findViewById<ImageView>(R.id.iv_anim))
            setViewsVisible(requireView().findViewById<ImageView>(R.id.iv_banner))
        } else {
            setViewsGone(requireView().findViewById<ImageView>(R.id.iv_banner))
            setViewsVisible(requireView().findViewById<ImageView>(R.id.iv_anim))
        }

        // Called after the visibility choice, so both iv_anim and iv_banner get listeners even
        // though only one of them is shown.
        initClickListeners()
    }

    /**
     * Each tile's work is wrapped in the lambda handed to PermissionHelper, so nothing below runs
     * until that helper invokes it. The trailing empty lambda is the final argument of each
     * requestPermissions call.
     */
    private fun initClickListeners() {

        // The animated tile is the only one that asks for CAMERA; every other permission-gated
        // tile asks for MANAGE_EXTERNAL_STORAGE.
        requireView().findViewById<ImageView>(R.id.iv_anim).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "拍摄图片需要相机权限",
                arrayListOf(Manifest.permission.CAMERA),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10000_one_click_matting")
                    val intent = Intent(mActivity, OldActivity::class.java)
                    // OldActivity gets its mode under "typeKey", not the "work_type_key" used for
                    // PortraitActivity, so the two keys are not interchangeable.
                    intent.putExtra("typeKey", "comic")
                    startActivity(intent)
                }
            ) {}
        }

        // The banner and the portrait_matting tile below do exactly the same thing: same
        // permission, same event id and the same "portrait" mode for PortraitActivity.
        requireView().findViewById<ImageView>(R.id.iv_banner).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10001_portrait_matting")
                    val intent = Intent(mActivity, PortraitActivity::class.java)
                    intent.putExtra("work_type_key", "portrait")
                    startActivity(intent)
                }
            ) {}
        }

        requireView().findViewById<ImageView>(R.id.portrait_matting).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10001_portrait_matting")
                    val intent = Intent(mActivity, PortraitActivity::class.java)
                    intent.putExtra("work_type_key", "portrait")
                    startActivity(intent)
                }
            ) {}
        }

        // Needs no permission. It logs the event and hands control to faceCallback instead of
        // starting anything from this fragment.
        requireView().findViewById<ImageView>(R.id.face).setOnClickListener {
            MobclickAgent.onEvent(mActivity, "10002_face_effects")
            faceCallback?.invoke()
        }

        // Opens the same PortraitActivity as the portrait tiles, but with the "intelligent" mode
        // value under the same "work_type_key" extra.
        requireView().findViewById<View>(R.id.view1).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10003_intelligent_matting")
                    val intent = Intent(mActivity, PortraitActivity::class.java)
                    intent.putExtra("work_type_key", "intelligent")
                    startActivity(intent)
                }
            ) {}
        }

        // Shows a toast and starts nothing, with no permission request or analytics event.
        requireView().findViewById<View>(R.id.view2).setOnClickListener {
            ToastHelper.show("施工中...")
        }

        // This and the picker tiles after it share one picker setup: images only, camera entry
        // shown, single selection capped at one item, default style. Only the event id and the
        // request code differ.
        requireView().findViewById<View>(R.id.view3).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10004_beautify_pic")
                    // context is cast to Activity, so the fragment must be attached to an
                    // Activity. The request code 119 is what tells this picker's result apart from
                    // the other tiles' results.
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(119)
                }
            ) {}
        }

        // Same picker setup as the beautify tile, reported under request code 114.
        requireView().findViewById<LinearLayout>(R.id.tailoring).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10005_pic_clipping")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(114)
                }
            ) {}
        }

        // Same picker setup, reported under request code 115.
        requireView().findViewById<LinearLayout>(R.id.filter).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10006_add_filter")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(115)
                }
            ) {}
        }

        // Same picker setup, reported under request code 116.
        requireView().findViewById<LinearLayout>(R.id.adjust).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10007_tone_adjustment")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(116)
                }
            ) {}
        }

        // Same picker setup, reported under request code 111.
        requireView().findViewById<LinearLayout>(R.id.addText).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10008_add_text")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(111)
                }
            ) {}
        }


        // Same picker setup, reported under request code 112.
        requireView().findViewById<LinearLayout>(R.id.scale).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10009_enlarge")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(112)
                }
            ) {}
        }


        // Same picker setup, reported under request code 113. No two tiles in this fragment share
        // a request code.
        requireView().findViewById<LinearLayout>(R.id.stickers).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10010_sticker")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(113)
                }
            ) {}
        }

        // Same picker setup, reported under request code 117, the last of the eight picker tiles.
        requireView().findViewById<LinearLayout>(R.id.doodle).setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                arrayListOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                {
                    MobclickAgent.onEvent(mActivity, "10011_mosaic")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(117)
                }
            ) {}
        }
    }

    /**
     * Re-checked on every resume rather than once in initData, so the empty-state view follows
     * whatever the adapter holds when the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        // With zero items the noData view is made visible; with one or more it is hidden, while
        // the grid itself is left alone in both cases.
        if (adapter.itemCount == 0) {
            setViewsVisible(requireView().findViewById<LinearLayout>(R.id.noData))
        } else {
            setViewsGone(requireView().findViewById<LinearLayout>(R.id.noData))
        }
    }
}
