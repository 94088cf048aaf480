package unnamed

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.abc.matting.ui.activity.LoginActivity

/** Asks the user to log in; its button opens LoginActivity. */
class LoginTipDialog(private val context: Context) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage("请先登录账号")
            .setPositiveButton("去登录") { _, _ -> context.startActivity(Intent(context, LoginActivity::class.java)) }
            .setNegativeButton("取消", null)
            .show()
    }
}
