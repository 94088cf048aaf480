/*
 * Exercises two classes. GenericListAdapter makes rows from a view factory or a layout id and
 * binds items by position. OrientationLiveData turns a device orientation into a rotation for a
 * given camera. The adapter is driven by direct holder calls, without a RecyclerView. The live
 * data gets an observer so it counts as active, and its private listener is fired through
 * reflection.
 */
package com.abc.matting.ui.camera.utils

import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import android.view.OrientationEventListener
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Creates one holder and binds it to position 1, so the returned row reflects the second item,
     * "b".
     */
    private fun bindFirstRow(adapter: GenericListAdapter<String>): View {
        adapter.items = listOf("a", "b")
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 1)
        return holder.view
    }

    @Test
    fun genericListAdapterBindsRowsFromTheFactoryOrTheLayout() {
        // The binder writes both the item and the position, so "b1" shows that both were passed
        // through.
        val fromFactory = bindFirstRow(GenericListAdapter({ TextView(context) }) { view, item, position ->
            (view as TextView).text = "$item$position"
        })
        assertEquals("b1", (fromFactory as TextView).text.toString())

        // A row inflated from a layout, which the binder tags with its item.
        val fromLayout = bindFirstRow(GenericListAdapter(layoutId = com.abc.matting.R.layout.item_main_pic) { view, item, _ ->
            view.tag = item
        })
        assertEquals("b", fromLayout.tag)
    }

    @Test
    fun genericListAdapterSkipsPositionsOutsideItsItems() {
        val bound = mutableListOf<Int>()
        val adapter = GenericListAdapter<String>({ TextView(context) }) { _, _, position -> bound += position }
        adapter.items = listOf("a", "b")
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        // Positions -1 and 2 lie outside the two items and must not reach the binder; only
        // position 1 does.
        listOf(-1, 2, 1).forEach { adapter.onBindViewHolder(holder, it) }
        assertEquals(listOf(1), bound)
    }

    @Test(expected = IllegalStateException::class)
    fun genericListAdapterWithoutFactoryOrLayoutFailsOnTheFirstRow() {
        // With neither a factory nor a layout id, creating a holder throws IllegalStateException.
        GenericListAdapter<String> { _, _, _ -> }.onCreateViewHolder(FrameLayout(context), 0)
    }

    private fun rotationAfter(lensFacing: Int, orientation: Int): Int? {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Fixes the sensor orientation at 90 degrees, so only the lens facing and the device
        // orientation vary between cases.
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing)
        val liveData = OrientationLiveData(context, characteristics)
        liveData.observeForever { }
        // The listener is private, so reflection is used to reach it and feed it a chosen
        // orientation.
        val field = OrientationLiveData::class.java.getDeclaredField("listener").apply { isAccessible = true }
        (field.get(liveData) as OrientationEventListener).onOrientationChanged(orientation)
        // Runs the main looper so any value that was posted has arrived before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return liveData.value
    }

    @Test
    fun orientationLiveDataPostsTheRotationForFrontAndBackCameras() {
        // With the sensor at 90, device orientation 100 is expected to give 0 for the front camera
        // and 180 for the back camera.
        assertEquals(0, rotationAfter(CameraCharacteristics.LENS_FACING_FRONT, 100))
        assertEquals(180, rotationAfter(CameraCharacteristics.LENS_FACING_BACK, 100))
        // -1 is OrientationEventListener's unknown orientation; for the back camera it is expected
        // to give 90.
        assertEquals(90, rotationAfter(CameraCharacteristics.LENS_FACING_BACK, -1))
    }
}
