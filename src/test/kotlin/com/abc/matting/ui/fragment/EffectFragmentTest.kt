/*
 * Checks that the effect screen's banner animation is already running after launch, that each of
 * five tiles starts OldActivity with its own typeKey extra, and that the magic tile starts
 * MagicCameraActivity. The camera permission is granted before the fragment is launched, and each
 * click's intent is read with nextStarted before the next click, so every intent is matched to the
 * tile that started it.
 */
package com.abc.matting.ui.fragment

import android.Manifest
import android.graphics.drawable.AnimationDrawable
import android.view.View
import com.abc.matting.R
import com.abc.matting.click
import com.abc.matting.grant
import com.abc.matting.launch
import com.abc.matting.nextStarted
import com.abc.matting.ui.activity.MagicCameraActivity
import com.abc.matting.ui.activity.OldActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EffectFragmentTest {
    @Test
    fun tilesStartTheirEffectAndMagicItsCamera() {
        grant(Manifest.permission.CAMERA)
        val activity = launch(EffectFragment())
        assertTrue((activity.findViewById<View>(R.id.iv_banner).background as AnimationDrawable).isRunning)
        // The banner and the comic tile both map to comic, so two different views must give the
        // same type; mapOf keeps insertion order, so tiles are clicked in the order written.
        val types = mapOf(R.id.iv_banner to "comic", R.id.old to "old", R.id.comic to "comic", R.id.sex to "sex", R.id.young to "young")
        for ((tile, type) in types) {
            activity.click(tile)
            // The !! fails the test with a NullPointerException if the click started nothing.
            val intent = activity.nextStarted()!!
            assertEquals(OldActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("typeKey"))
        }
        activity.click(R.id.magic)
        assertEquals(MagicCameraActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }
}
