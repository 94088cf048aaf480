/*
 * Drives the login screen under Robolectric: a login click with the account field empty must leave
 * the user logged out and the screen open, and the same click after an account is typed must
 * record a login and finish the activity.
 */
package com.abc.matting.ui.activity

import android.widget.EditText
import com.abc.matting.R
import com.abc.matting.click
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun signInRecordsTheAccountAndAnEmptyOneIsRefused() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.click(R.id.login)
        assertFalse(UserManager.isLogin())
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.account).setText("alice")
        // click also idles the main looper, so work posted by the click runs before the asserts.
        activity.click(R.id.login)
        assertTrue(UserManager.isLogin())
        assertTrue(activity.isFinishing)
    }
}
