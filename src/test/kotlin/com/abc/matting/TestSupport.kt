package com.abc.matting

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import com.abc.matting.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sets a manifest meta-data setting (CHANNEL, MATTING_SERVER) as the app reads it. */
fun setMetaData(name: String, value: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString(name, value)
}

fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The app's start, with [fragment] shown in its container when one is given. */
fun launch(fragment: Fragment? = null): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    if (fragment != null) {
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
    }
    return activity
}

fun Activity.click(id: Int) {
    findViewById<android.view.View>(id).performClick()
    idle()
}

fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity
