/*
 * Keeps the chosen style list and an optional listener. setType picks the list, and show builds a
 * new dialog each time from whichever list is current.
 */
package unnamed

import android.app.AlertDialog
import android.content.Context
import com.abc.matting.R

/** Lists the styles of an effect type; choosing one dismisses it and submits the style id. */
class ResultDialog(private val context: Context) {
    private var callback: OnSubmitListener? = null
    /**
     * The old list is the default, and any unknown type also gets it.
     */
    private var styles = R.array.style_old

    fun setCallback(callback: OnSubmitListener) {
        this.callback = callback
    }

    fun setType(type: String) {
        styles = when (type) {
            "young" -> R.array.style_young
            "comic" -> R.array.style_comic
            "sex" -> R.array.style_sex
            else -> R.array.style_old
        }
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle("选择风格")
            .setItems(styles) { dialog, which ->
                dialog.dismiss()
                // The style id is the chosen row's index in the list, starting at 0; without a
                // listener the choice only closes the dialog.
                callback?.submitImage(which)
            }
            .show()
    }

    interface OnSubmitListener {
        fun submitImage(styleId: Int)
    }
}
