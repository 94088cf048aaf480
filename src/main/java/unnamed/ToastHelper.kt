/*
 * Shows short toasts through the application context, so no activity is needed.
 */
package unnamed

import android.widget.Toast
import com.elmemex.base.BaseApplication

object ToastHelper {
    fun show(message: String) = Toast.makeText(BaseApplication.application, message, Toast.LENGTH_SHORT).show()
}
