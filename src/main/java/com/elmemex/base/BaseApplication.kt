/*
 * Stores the Application in onCreate so that helpers without a Context can reach it afterwards.
 */
package com.elmemex.base

import android.app.Application

class BaseApplication : Application() {
    companion object {
        lateinit var application: Application
    }

    override fun onCreate() {
        super.onCreate()
        application = this
    }
}
