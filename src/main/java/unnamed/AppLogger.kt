/*
 * Writes debug messages to logcat under one fixed tag, "matting".
 */
package unnamed

import android.util.Log

object AppLogger {
    fun d(message: String) {
        Log.d("matting", message)
    }
}
