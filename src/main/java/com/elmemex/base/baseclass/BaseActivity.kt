/*
 * Gives screens a template: onCreate sets the layout from getLayoutId and then calls initViews, so
 * subclasses find their views there. Permission results are handed to PermissionHelper. A lazily
 * built progress dialog and a status bar builder are offered as shared helpers.
 */
package com.elmemex.base.baseclass

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import unnamed.PermissionHelper

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Built on first use; its settings take effect only once init is called.
     */
    val statusBarConfig by lazy { StatusBarConfig(this) }
    /**
     * A spinner dialog that Back cannot dismiss, so the code that shows it must also dismiss it.
     */
    val loadingDialog: Dialog by lazy {
        Dialog(this).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
    }

    abstract fun getLayoutId(): Int

    /** Called once the layout is set. */
    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }

    /**
     * Passes on only the code and the results; PermissionHelper matches the code against its own
     * pending request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults)
    }

    fun hideViews(vararg views: View) = views.forEach { it.visibility = View.GONE }

    fun showViews(vararg views: View) = views.forEach { it.visibility = View.VISIBLE }

    class StatusBarConfig(private val activity: Activity) {
        private var color = android.R.color.transparent
        private var darkFont = false

        fun setStatusBarColor(@ColorRes color: Int) = apply { this.color = color }

        fun setDarkFont(darkFont: Boolean) = apply { this.darkFont = darkFont }

        fun init() {
            // The color is a resource id, transparent unless it was set, and it is resolved
            // against this activity.
            activity.window.statusBarColor = ContextCompat.getColor(activity, color)
            if (darkFont) {
                val decor = activity.window.decorView
                // Only adds the light-status-bar flag; calling again with darkFont false does not
                // clear a flag that is already set.
                decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }
}
