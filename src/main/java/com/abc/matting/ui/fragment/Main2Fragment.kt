/*
 * Builds a home screen of feature tiles whose visibility and login rule depend on the distribution
 * channel reported by ChannelManager. initData first changes which tiles show for the current
 * channel. It then calls setupClickListeners, which ties each tile to a PermissionHelper request.
 * For most tiles, the grant callback logs an analytics event, then opens a feature Activity or the
 * single-image gallery picker. ensureLoggedIn guards only the four OldActivity tiles, and both
 * MainPicAdapter callbacks open MoreActivity.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.abc.matting.R
import com.abc.matting.adapter.MainPicAdapter
import com.abc.matting.ui.activity.IDPhotoActivity
import com.abc.matting.ui.activity.LoginActivity
import com.abc.matting.ui.activity.MagicCameraActivity
import com.abc.matting.ui.activity.MoreActivity
import com.abc.matting.ui.activity.OldActivity
import com.abc.matting.ui.activity.PortraitActivity
import com.elmemex.base.baseclass.BaseFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_main2.*
import unnamed.ChannelManager
import unnamed.ImageEngines
import unnamed.MimeTypes
import unnamed.PermissionHelper
import unnamed.PhotoPicker
import unnamed.PickerStyles
import unnamed.ToastHelper
import unnamed.UserManager

class Main2Fragment : BaseFragment(), MainPicAdapter.OnPictureActionListener {
    /**
     * This layout supplies the main_item1 to main_item10 views that the synthetic import refers
     * to.
     */
    override fun getLayoutId(): Int = R.layout.fragment_main2
    /**
     * Returns true unless the channel equals the single listed value and UserManager reports no
     * login. In that case it shows a toast and starts LoginActivity, then returns false so the
     * caller stops. On every other channel the check always passes.
     */
    private fun ensureLoggedIn(): Boolean {
        var ok = true
        if (listOf("_huawei").any { it == ChannelManager.getChannel() }) {
            if (!UserManager.isLogin()) {
                ToastHelper.show("请先登录账号")
                startActivity(Intent(requireContext(), LoginActivity::class.java))
                ok = false
            }
        }
        return ok
    }
    private fun setupClickListeners() {
        // Every tile passes PermissionHelper a rationale string, a one-element permission list and
        // a true flag, and starts its feature only from onGranted. onDenied is empty, so a refusal
        // leaves the user on this screen with no feedback.
        main_item1.setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机图片需要存储权限",
                listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "10001_portrait_matting")
                    val intent = Intent(mActivity, PortraitActivity::class.java)
                    intent.putExtra("work_type_key", "portrait")
                    startActivity(intent)
                },
                onDenied = { }
            )
        }
        // Opens the same PortraitActivity as main_item1. Only the "work_type_key" extra
        // ("intelligent" instead of "portrait") and the analytics event id differ.
        main_item2.setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "10003_intelligent_matting")
                    val intent = Intent(mActivity, PortraitActivity::class.java)
                    intent.putExtra("work_type_key", "intelligent")
                    startActivity(intent)
                },
                onDenied = { }
            )
        }
        // Unlike the other items, this one starts the gallery picker rather than an Intent. It casts
        // the fragment's context to Activity, so it needs a host Activity.
        main_item8.setOnClickListener {
            // multipleSelect(false) with maxSelectNum(1) limits the pick to one image. The result
            // returns under request code 119, which any result handler must match.
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "10004_beautify_pic")
                    PhotoPicker.create(context as Activity)
                        .openGallery(MimeTypes.ofImage())
                        .imageEngine(ImageEngines.create())
                        .showCamera(true)
                        .multipleSelect(false)
                        .selectionStyle(PickerStyles.defaultStyle())
                        .maxSelectNum(1)
                        .forResult(119)
                },
                onDenied = { }
            )
        }
        // Items 3–6 all open OldActivity and differ only in the "typeKey" extra: "young", "old",
        // "comic", "sex".
        main_item3.setOnClickListener {
            // Login is checked before the camera permission, so a logged-out user on the gated
            // channel goes to LoginActivity and never sees the permission prompt.
            if (!ensureLoggedIn()) return@setOnClickListener
            PermissionHelper.requestPermissions(
                mActivity,
                "拍摄图片需要相机权限",
                listOf(Manifest.permission.CAMERA),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "11004_tong_yan")
                    val intent = Intent(mActivity, OldActivity::class.java)
                    intent.putExtra("typeKey", "young")
                    startActivity(intent)
                },
                onDenied = { }
            )
        }
        main_item4.setOnClickListener {
            if (!ensureLoggedIn()) return@setOnClickListener
            PermissionHelper.requestPermissions(
                mActivity,
                "拍摄图片需要相机权限",
                listOf(Manifest.permission.CAMERA),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "11001_grow_old")
                    val intent = Intent(mActivity, OldActivity::class.java)
                    intent.putExtra("typeKey", "old")
                    startActivity(intent)
                },
                onDenied = { }
            )
        }
        main_item5.setOnClickListener {
            if (!ensureLoggedIn()) return@setOnClickListener
            PermissionHelper.requestPermissions(
                mActivity,
                "拍摄图片需要相机权限",
                listOf(Manifest.permission.CAMERA),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "11002_comic_face")
                    val intent = Intent(mActivity, OldActivity::class.java)
                    intent.putExtra("typeKey", "comic")
                    startActivity(intent)
                },
                onDenied = { }
            )
        }
        main_item6.setOnClickListener {
            if (!ensureLoggedIn()) return@setOnClickListener
            PermissionHelper.requestPermissions(
                mActivity,
                "拍摄图片需要相机权限",
                listOf(Manifest.permission.CAMERA),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "11003_gender_conversion")
                    val intent = Intent(mActivity, OldActivity::class.java)
                    intent.putExtra("typeKey", "sex")
                    startActivity(intent)
                },
                onDenied = { }
            )
        }
        // Unlike items 3 to 6, this camera tile has no login check and passes no extra to
        // MagicCameraActivity.
        main_item7.setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "拍摄图片需要相机权限",
                listOf(Manifest.permission.CAMERA),
                true,
                onGranted = {
                    MobclickAgent.onEvent(mActivity, "11005_magic")
                    startActivity(Intent(mActivity, MagicCameraActivity::class.java))
                },
                onDenied = { }
            )
        }
        // main_item9 and main_item10 have identical handlers: both open IDPhotoActivity and log no
        // analytics event. initData decides which of the two is shown.
        main_item9.setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                onGranted = {
                    startActivity(Intent(mActivity, IDPhotoActivity::class.java))
                },
                onDenied = { }
            )
        }
        main_item10.setOnClickListener {
            PermissionHelper.requestPermissions(
                mActivity,
                "获取手机本地图片需要存储权限",
                listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                true,
                onGranted = {
                    startActivity(Intent(mActivity, IDPhotoActivity::class.java))
                },
                onDenied = { }
            )
        }
    }

    override fun initData() {
        super.initData()
        // The else branch makes the two channel checks exclusive. On the first listed channel,
        // items 3 to 6 become gone and give up their layout space. On the second, items 6 and 9
        // become invisible but keep their space, and item 10 is made visible. Any other channel
        // changes no visibility here.
        if (listOf("_vivo").contains(ChannelManager.getChannel())) {
            setViewsGone(
                main_item3,
                main_item4,
                main_item5,
                main_item6
            )
        } else {
            if (listOf("_yingyongbao").contains(ChannelManager.getChannel())) {
                setViewsInvisible(
                    main_item6,
                    main_item9
                )
                setViewsVisible(
                    main_item10
                )
            }
        }
        // Listeners are set on every tile, including those hidden above, so a hidden tile still
        // keeps its handler.
        setupClickListeners()
    }

    override fun onMoreClick() {
        val intent = Intent(context, MoreActivity::class.java)
        startActivity(intent)
    }

    /**
     * position is ignored, so every picture opens the same MoreActivity as onMoreClick.
     */
    override fun onPicClick(position: Int) {
        val intent = Intent(context, MoreActivity::class.java)
        startActivity(intent)
    }
}
