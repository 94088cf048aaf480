/*
 * Checks that MainPicAdapter caps its list at eight items and shows the more button only on the
 * eighth row. It also checks that picture taps and more taps reach its listener in order.
 */
package com.abc.matting.adapter

import android.view.View
import android.widget.FrameLayout
import com.abc.matting.R
import com.abc.matting.bean.PictureBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainPicAdapterTest {
    @Test
    fun showsAtMostEightPicturesWithMoreOnTheEighthAndPassesClicks() {
        // Each listener call appends a label here, so the order of taps can be compared at the
        // end.
        val clicks = mutableListOf<String>()
        val adapter = MainPicAdapter()
        adapter.setCallback(object : MainPicAdapter.OnPictureActionListener {
            override fun onMoreClick() { clicks += "more" }
            override fun onPicClick(position: Int) { clicks += "pic$position" }
        })
        // Twelve pictures give eight rows and three pictures give three, so the cap applies only
        // above eight.
        adapter.setPictures(List(12) { PictureBean("", "p$it") })
        assertEquals(8, adapter.itemCount)
        adapter.setPictures(List(3) { PictureBean("", "p$it") })
        assertEquals(3, adapter.itemCount)
        // Nine pictures, one over the cap, so the eighth row should offer more.
        adapter.setPictures(List(9) { PictureBean("", "p$it") })

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Rows are created and bound by hand, outside any RecyclerView, with one holder per
        // position.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }
        }
        assertEquals(View.GONE, rows[6].findView<View>(R.id.more).visibility)
        assertEquals(View.VISIBLE, rows[7].findView<View>(R.id.more).visibility)
        // Tapping the third picture and then the more button should log pic2 and then more.
        rows[2].findView<View>(R.id.img).performClick()
        rows[7].findView<View>(R.id.more).performClick()
        assertEquals(listOf("pic2", "more"), clicks)
    }
}
