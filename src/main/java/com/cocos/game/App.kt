/*
 * Keeps itself as the process-wide context for App.getContext. It then starts GameLauncher with
 * the manifest's debuggable flag, and Sentry with the DSN from AppInfo.getMeta. getContext throws
 * if called before onCreate.
 */
package com.cocos.game

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import app.game.GameLauncher
import common.AppInfo
import io.sentry.Sentry

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        GameLauncher.init2(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        // Global hub mode: the user set on one thread holds for events from every thread.
        Sentry.init({ it.dsn = AppInfo.getMeta("SENTRY_DSN") }, true)
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
