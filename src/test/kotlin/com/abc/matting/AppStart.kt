/*
 * Resolves the launcher class by name, so the test follows whatever activity the manifest
 * declares. It runs that activity to the resumed state and idles the main looper. It then renders
 * the decor view and walks it for texts.
 */
package com.abc.matting

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric (see README): launches the manifest's launcher activity, saves
 * a screenshot to target/screenshot.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails with a null-pointer error when the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launcher).setup().get()
        // Drains posted work, such as fragment transactions, before the screen is drawn.
        idle()
        val screen = activity.window.decorView
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen of ${type.simpleName}, saved to target/screenshot.png:")
        printTexts(screen)
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped, and so is everything under it.
        if (!view.isShown) return
        // Views without text fall back to their content description, so labelled images are
        // printed too.
        val text = (view as? TextView)?.text ?: view.contentDescription
        if (!text.isNullOrBlank()) println("  $text")
        // Recurses depth first, so texts print in the order the views appear in the tree.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
