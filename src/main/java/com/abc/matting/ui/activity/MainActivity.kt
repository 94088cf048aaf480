/*
 * Puts the home fragment in the container and gives it a face callback. When the callback fires,
 * the home fragment is replaced with an effects fragment, and that change is recorded on the back
 * stack.
 */
package com.abc.matting.ui.activity

import com.abc.matting.R
import com.abc.matting.ui.fragment.EffectFragment
import com.abc.matting.ui.fragment.MainFragment
import com.elmemex.base.baseclass.BaseActivity

/** The start: the home screen; its face entry shows the effects, and Back returns home. */
class MainActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        // Reuses a fragment already tagged "home", as after the activity is recreated, so only one
        // copy is ever added to the container.
        val home = supportFragmentManager.findFragmentByTag("home") as MainFragment?
            ?: MainFragment().also { supportFragmentManager.beginTransaction().add(R.id.container, it, "home").commit() }
        home.faceCallback = {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, EffectFragment())
                .addToBackStack(null)
                .commit()
        }
    }
}
