/*
 * Checks how the second main screen shows and gates its items by the CHANNEL metadata value. The
 * visibility helper sets the channel, launches a fresh fragment and reads four item views, so each
 * channel gets its own launch. The login test first clicks an item while logged out and expects
 * LoginActivity, then logs in and clicks the same item on the same screen and expects OldActivity
 * with typeKey old.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.view.View
import com.abc.matting.R
import com.abc.matting.click
import com.abc.matting.grant
import com.abc.matting.launch
import com.abc.matting.nextStarted
import com.abc.matting.setMetaData
import com.abc.matting.ui.activity.LoginActivity
import com.abc.matting.ui.activity.OldActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class Main2FragmentTest {
    private fun visibility(channel: String): List<Int> {
        setMetaData("CHANNEL", channel)
        val activity = launch(Main2Fragment())
        // The order of these ids fixes the order of the returned list, which the test compares
        // position by position with the View visibility constants.
        return listOf(R.id.main_item3, R.id.main_item6, R.id.main_item9, R.id.main_item10)
            .map { activity.findViewById<View>(it).visibility }
    }

    @Test
    fun vivoAndYingyongbaoLayouts() {
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), visibility("_vivo"))
        // One channel value hides two of the four items and the other keeps two as INVISIBLE, so
        // GONE and INVISIBLE must not be confused.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE), visibility("_yingyongbao"))
    }

    @Test
    fun huaweiEffectItemsNeedLogin() {
        setMetaData("CHANNEL", "_huawei")
        grant(Manifest.permission.CAMERA)
        val activity = launch(Main2Fragment())
        activity.click(R.id.main_item4)
        assertEquals(LoginActivity::class.java.name, activity.nextStarted()!!.component!!.className)

        // Logging in between two clicks with no relaunch means the login state must be read when
        // the item is clicked, not when the screen is built.
        UserManager.login("alice")
        activity.click(R.id.main_item4)
        val intent = activity.nextStarted()!!
        assertEquals(OldActivity::class.java.name, intent.component!!.className)
        assertEquals("old", intent.getStringExtra("typeKey"))
    }
}
