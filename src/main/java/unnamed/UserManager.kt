/*
 * Stores the account in private preferences; an account that is missing or empty means signed out.
 */
package unnamed

import android.content.Context
import com.elmemex.base.BaseApplication

/** Records the signed-in account. */
object UserManager {
    /**
     * Fetched again on each use, so it only works after the application's onCreate has run.
     */
    private val prefs get() = BaseApplication.application.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun login(account: String) = prefs.edit().putString("account", account).apply()

    fun isLogin() = !prefs.getString("account", null).isNullOrEmpty()
}
