/*
 * Starts EffectEndActivity with a title and an image address, and checks that the title becomes
 * the activity's title.
 */
package com.abc.matting.ui.activity

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EffectEndActivityTest {
    @Test
    fun showsTheTitle() {
        // Only the title is asserted; whether the image actually loads is not checked.
        val intent = Intent(RuntimeEnvironment.getApplication(), EffectEndActivity::class.java)
            .putExtra("titleKey", "变老相机").putExtra("imgUrlKey", "http://localhost:1/none.jpg")
        val activity = Robolectric.buildActivity(EffectEndActivity::class.java, intent).setup().get()
        // The activity sets this title in onCreate, straight from the "titleKey" extra.
        assertEquals("变老相机", activity.title)
    }
}
