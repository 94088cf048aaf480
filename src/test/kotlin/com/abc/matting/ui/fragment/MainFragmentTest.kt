/*
 * Checks the main screen launched with the no-argument launch helper: which of the running
 * animation and the banner shows for the default and for one channel value, how tiles that need
 * the external-storage permission act when it is already granted or must be asked for, and how
 * tool tiles open the image picker. All the tests that click tiles grant the permission
 * beforehand, except the one that follows the request through to its result.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.view.View
import com.abc.matting.R
import com.abc.matting.click
import com.abc.matting.grant
import com.abc.matting.launch
import com.abc.matting.nextStarted
import com.abc.matting.setMetaData
import com.abc.matting.ui.activity.PortraitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    @Test
    fun xiaomiShowsTheBannerAndOtherChannelsTheRunningAnimation() {
        // No CHANNEL metadata is set yet, so this launch covers the default branch: animation
        // visible and running, banner gone.
        val other = launch()
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.iv_anim).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.iv_banner).visibility)
        assertTrue((other.findViewById<View>(R.id.iv_anim).background as AnimationDrawable).isRunning)

        setMetaData("CHANNEL", "_xiaomi")
        val xiaomi = launch()
        assertEquals(View.GONE, xiaomi.findViewById<View>(R.id.iv_anim).visibility)
        assertEquals(View.VISIBLE, xiaomi.findViewById<View>(R.id.iv_banner).visibility)
    }

    @Test
    fun aGrantedTileStartsPortraitWithItsWorkType() {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = launch()
        activity.click(R.id.view1)
        val intent = activity.nextStarted()!!
        assertEquals(PortraitActivity::class.java.name, intent.component!!.className)
        assertEquals("intelligent", intent.getStringExtra("work_type_key"))
    }

    @Test
    fun anAskedTileStartsPortraitOnlyWhenGranted() {
        // Each pass launches afresh; a denied result must start nothing, so the safe call yields
        // null, while a granted one must start a screen with work type portrait.
        for ((result, workType) in listOf(PackageManager.PERMISSION_DENIED to null, PackageManager.PERMISSION_GRANTED to "portrait")) {
            val activity = launch()
            activity.click(R.id.portrait_matting)
            // The permission is not granted here, so the click is expected to ask for it; the last
            // request supplies the code and permissions to answer with below.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            assertEquals("获取手机本地图片需要存储权限", ShadowToast.getTextOfLatestToast())
            activity.nextStarted() // the system's permission dialog
            // The same request code and permissions are passed back with one result for the single
            // permission, as the system would do after its dialog.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            assertEquals(workType, activity.nextStarted()?.getStringExtra("work_type_key"))
        }
    }

    @Test
    fun aToolTileOpensThePickerWithItsCodeAndView2OnlyToasts() {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = launch()
        activity.click(R.id.view2)
        assertEquals("施工中...", ShadowToast.getTextOfLatestToast())
        // A null here shows that view2 started no activity and only toasted.
        assertNull(activity.nextStarted())
        activity.click(R.id.tailoring)
        // The picker is started for a result, so it is read from the for-result queue; the test
        // expects request code 114 and an image MIME type.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(114, picker.requestCode)
        assertEquals("image/*", picker.intent.type)
    }
}
