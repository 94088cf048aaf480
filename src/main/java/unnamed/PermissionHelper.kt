/*
 * If every permission is already held, runs onGranted at once. Otherwise it asks the system and
 * keeps both callbacks until the matching result arrives, then calls exactly one of them.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions. The activity passes its permission result on to
 * [onRequestPermissionsResult] (BaseActivity does).
 */
object PermissionHelper {
    private const val REQUEST_CODE = 0x5A
    /**
     * Only one request is remembered; a second request made before the first is answered replaces
     * the first one's callbacks.
     */
    private var pending: Pair<() -> Unit, () -> Unit>? = null

    fun requestPermissions(
        activity: Activity,
        tip: String,
        permissions: List<String>,
        showTip: Boolean,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        if (showTip) ToastHelper.show(tip)
        pending = onGranted to onDenied
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // A result with another request code, or one that arrives with nothing pending, is ignored
        // and leaves any pending pair in place.
        val (onGranted, onDenied) = pending?.takeIf { requestCode == REQUEST_CODE } ?: return
        // Cleared before a callback runs, so a repeated result cannot fire the same callbacks
        // twice.
        pending = null
        // An empty result array, as when the request is interrupted, counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) onGranted() else onDenied()
    }
}
