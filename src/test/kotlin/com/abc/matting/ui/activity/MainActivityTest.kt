/*
 * Checks navigation from the app's start: home is shown first, the face tile swaps in the effects
 * screen, and back brings home again.
 */
package com.abc.matting.ui.activity

import com.abc.matting.R
import com.abc.matting.click
import com.abc.matting.idle
import com.abc.matting.launch
import com.abc.matting.ui.fragment.EffectFragment
import com.abc.matting.ui.fragment.MainFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsHomeAndTheFaceTileShowsEffectsUntilBack() {
        val activity = launch()
        // The lambda is read again at each call, so it reports whichever fragment the container
        // holds at that moment.
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.container) }
        assertTrue(shown() is MainFragment)
        activity.click(R.id.face)
        assertTrue(shown() is EffectFragment)
        activity.onBackPressed()
        // Runs any work the back press posted to the main looper before the container is checked.
        idle()
        assertTrue(shown() is MainFragment)
    }
}
