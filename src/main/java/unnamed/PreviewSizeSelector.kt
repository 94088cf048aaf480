package unnamed

import android.util.Size
import kotlin.math.abs

object PreviewSizeSelector {
    /**
     * The output size whose aspect ratio is closest to the screen's, or null for no sizes. Camera
     * sizes are landscape, so on a portrait screen the ratio is taken as height over width.
     */
    fun select(portrait: Boolean, screenWidth: Int, screenHeight: Int, sizes: List<Size>): Size? {
        val target = if (portrait) screenHeight.toDouble() / screenWidth else screenWidth.toDouble() / screenHeight
        return sizes.minByOrNull { abs(it.width.toDouble() / it.height - target) }
    }
}
