/*
 * Checks that the view model's mode starts at COLOR and follows selectSize and selectColor. The
 * main looper is idled after construction and after each call, so any value posted to the main
 * thread is applied before it is read.
 */
package com.abc.matting.ui.vm

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IDPhotoVMTest {
    @Test
    fun modeStartsAtColorAndFollowsTheSelection() {
        val vm = IDPhotoVM()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        assertEquals(IDPhotoVM.PhotoEditType.COLOR, vm.mode.value)
        vm.selectSize()
        looper.idle()
        assertEquals(IDPhotoVM.PhotoEditType.SIZE, vm.mode.value)
        vm.selectColor()
        looper.idle()
        assertEquals(IDPhotoVM.PhotoEditType.COLOR, vm.mode.value)
    }
}
