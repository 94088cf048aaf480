/*
 * Puts a ToolFragment into MainActivity's container and checks that the no-data view shows while
 * it has no pictures. Three pictures set afterwards must appear as three grid items and hide the
 * no-data view once the activity passes through pause and resume, and clicking an item's image
 * must start MoreActivity.
 */
package com.abc.matting.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.abc.matting.R
import com.abc.matting.bean.PictureBean
import com.abc.matting.idle
import com.abc.matting.nextStarted
import com.abc.matting.ui.activity.MainActivity
import com.abc.matting.ui.activity.MoreActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolFragmentTest {
    @Test
    fun picturesFillTheGridHideNoDataOnResumeAndOpenMore() {
        val tool = ToolFragment()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // commitNow attaches the fragment at once, so its views exist for the next assertion.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, tool).commitNow()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noData).visibility)

        tool.setPictures(List(3) { PictureBean("", "p$it") })
        // The pictures are only expected to show after resuming, so the controller cycles pause
        // then resume, and idle lets work posted by that run.
        controller.pause().resume()
        idle()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler)
        // The grid is measured and laid out by hand at 1000 by 1000 so it creates item views;
        // childCount counts only those, so 3 means all three pictures were bound.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        assertEquals(3, grid.childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noData).visibility)

        grid.getChildAt(1).findViewById<View>(R.id.img).performClick()
        assertEquals(MoreActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }
}
