/*
 * Shows an animated banner and effect buttons, each of which asks for the camera permission
 * through PermissionHelper before opening a camera screen. Every click passes a prompt text, the
 * CAMERA permission and two callbacks. The first callback records a Umeng analytics event under
 * its own ID, then starts OldActivity with a typeKey extra, or MagicCameraActivity for the magic
 * button; the second callback is empty. initData starts the animation and sets all listeners in
 * one pass.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.abc.matting.R
import com.abc.matting.ui.activity.MagicCameraActivity
import com.abc.matting.ui.activity.OldActivity
import com.elmemex.base.baseclass.BaseFragment
import com.umeng.analytics.MobclickAgent
import unnamed.PermissionHelper

class EffectFragment : BaseFragment() {
    /**
     * Holds the banner background that initData starts; it stays null until initData runs.
     */
    private var bannerAnimation: AnimationDrawable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_effect
    }

    override fun initData() {
        super.initData()

        // The !! calls throw if the fragment view or iv_banner is missing, and the cast throws
        // ClassCastException unless the banner background is an AnimationDrawable.
        bannerAnimation =
            (view!!.findViewById<ImageView>(R.id.iv_banner)!!.background) as AnimationDrawable
        bannerAnimation?.start()
        // The banner opens the same comic effect as the comic button but logs a different event
        // ID, so the two entry points are counted separately.
        view!!.findViewById<ImageView>(R.id.iv_banner)!!.setOnClickListener {
            // The true flag and the empty trailing lambda are passed the same way by every button
            // below; only the event ID and the target differ.
            PermissionHelper.requestPermissions(mActivity, "拍摄图片需要相机权限", listOf(Manifest.permission.CAMERA), true, {
                MobclickAgent.onEvent(mActivity, "11000_cace_effects")
                val intent = Intent(mActivity, OldActivity::class.java).apply {
                    // typeKey values used here are comic, old, sex and young. Keys and values must
                    // match what OldActivity reads.
                    putExtra("typeKey", "comic")
                }
                startActivity(intent)
            }){}
        }
        view!!.findViewById<ImageView>(R.id.old)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "拍摄图片需要相机权限", listOf(Manifest.permission.CAMERA), true, {
                MobclickAgent.onEvent(mActivity, "11001_grow_old")
                val intent = Intent(mActivity, OldActivity::class.java).apply {
                    putExtra("typeKey", "old")
                }
                startActivity(intent)
            }){}
        }
        view!!.findViewById<ImageView>(R.id.comic)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "拍摄图片需要相机权限", listOf(Manifest.permission.CAMERA), true, {
                MobclickAgent.onEvent(mActivity, "11002_comic_face")
                val intent = Intent(mActivity, OldActivity::class.java).apply {
                    putExtra("typeKey", "comic")
                }
                startActivity(intent)
            }){}
        }
        view!!.findViewById<ImageView>(R.id.sex)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "拍摄图片需要相机权限", listOf(Manifest.permission.CAMERA), true, {
                MobclickAgent.onEvent(mActivity, "11003_gender_conversion")
                val intent = Intent(mActivity, OldActivity::class.java).apply {
                    putExtra("typeKey", "sex")
                }
                startActivity(intent)
            }){}
        }
        view!!.findViewById<ImageView>(R.id.young)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "拍摄图片需要相机权限", listOf(Manifest.permission.CAMERA), true, {
                MobclickAgent.onEvent(mActivity, "11004_tong_yan")
                val intent = Intent(mActivity, OldActivity::class.java).apply {
                    putExtra("typeKey", "young")
                }
                startActivity(intent)
            }){}
        }
        view!!.findViewById<ImageView>(R.id.magic)!!.setOnClickListener {
            PermissionHelper.requestPermissions(mActivity, "拍摄图片需要相机权限", listOf(Manifest.permission.CAMERA), true, {
                MobclickAgent.onEvent(mActivity, "11005_magic")
                // Unlike the other buttons, this one sends no typeKey extra and opens
                // MagicCameraActivity instead of OldActivity.
                val intent = Intent(mActivity, MagicCameraActivity::class.java)
                startActivity(intent)
            }){}
        }
    }
}
