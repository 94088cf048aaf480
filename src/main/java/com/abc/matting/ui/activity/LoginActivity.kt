/*
 * Reads the typed account when sign-in is tapped. A blank account is refused with a toast; any
 * other is recorded through UserManager and the screen closes.
 */
package com.abc.matting.ui.activity

import android.widget.Button
import android.widget.EditText
import com.abc.matting.R
import com.elmemex.base.baseclass.BaseActivity
import unnamed.ToastHelper
import unnamed.UserManager

/** A plain sign-in: there is no account service here, so UserManager records the account. */
class LoginActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_login

    override fun initViews() {
        findViewById<Button>(R.id.login).setOnClickListener {
            // Trimming first means an entry of only spaces counts as empty, so it is refused just
            // like no entry at all.
            val account = findViewById<EditText>(R.id.account).text.toString().trim()
            if (account.isEmpty()) {
                ToastHelper.show("请输入账号")
            } else {
                UserManager.login(account)
                finish()
            }
        }
    }
}
