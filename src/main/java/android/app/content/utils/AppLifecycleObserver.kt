/*
 * Counts started activities across the whole app to log foreground and background changes. init
 * must run once, after GameLauncher has a context, to register the callbacks.
 */
package android.app.content.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.game.GameLauncher
import logging.Logger

/** Logs when the app goes to the foreground or the background. */
class AppLifecycleObserver private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onStart and onStop. Going from 0 to 1 logs foreground, and from 1 to 0
     * logs background. Moving from one activity to another logs nothing, because the new one
     * starts before the old one stops.
     */
    private var started = 0

    fun init() {
        (GameLauncher.getContext().applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) Logger.log("AppLifecycle", "foreground")
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) Logger.log("AppLifecycle", "background")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        val instance = AppLifecycleObserver()
    }
}
