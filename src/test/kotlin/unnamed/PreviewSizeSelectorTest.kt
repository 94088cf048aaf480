/*
 * Checks that PreviewSizeSelector.select picks the candidate whose aspect ratio is nearest the
 * screen's, and gives null when there are no candidates.
 */
package unnamed

import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewSizeSelectorTest {
    private val sizes = listOf(Size(1440, 1080), Size(1920, 1080), Size(1280, 960))

    @Test
    fun picksTheSizeClosestToTheScreensAspectRatio() {
        assertEquals(Size(1920, 1080), PreviewSizeSelector.select(true, 1080, 1920, sizes))
        // The 800 by 600 screen is 4:3, which both 1440 by 1080 and 1280 by 960 match exactly; the
        // test expects 1440 by 1080, the earlier of the two in the list.
        assertEquals(Size(1440, 1080), PreviewSizeSelector.select(false, 800, 600, sizes))
        assertNull(PreviewSizeSelector.select(true, 1080, 1920, emptyList()))
    }
}
