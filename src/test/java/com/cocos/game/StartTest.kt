/*
 * Tests start-up through StartActivity. The splash keeps anything from starting for the first 150
 * ms; within two more seconds of virtual time exactly one activity starts: the game page, or the
 * browser when the stored game URL asks for it. startUpSetsTheAppUp checks what application
 * start-up sets up: logging, Sentry, push and lifecycle callbacks.
 */
package com.cocos.game

import adnetwork.AdNetwork
import android.app.content.ad.ShowAdPage
import android.app.content.utils.AppLifecycleObserver
import android.app.content.utils.ext.appPrefs
import android.content.Intent
import android.os.Looper
import app.game.GameLauncher
import com.adjust.sdk.Adjust
import com.onesignal.OneSignal
import common.AppInfo
import common.NetworkUtils
import io.sentry.Sentry
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun launch(): StartActivity {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        // No activity may start before 150 ms have passed on the looper clock.
        assertNull(app.nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return start
    }

    @Test
    fun launchOpensTheGamePageOnceAfterTheSplash() {
        val start = launch()
        val game = app.nextStartedActivity
        // nextStartedActivity consumes one intent, so a second null proves only one start.
        assertNull(app.nextStartedActivity)
        assertTrue(start.isFinishing)
        assertEquals(ShowAdPage::class.java.name, game.component?.className)
        assertEquals("https://site-two.example", game.getStringExtra("url"))
        assertTrue(game.getBooleanExtra("isSolroDex", false))
        val page = Robolectric.buildActivity(ShowAdPage::class.java, game).setup().get()
        assertEquals("https://site-two.example", shadowOf(page.webHelper.webView).lastLoadedUrl)
        assertTrue(Adjust.getAdid()!!.isNotEmpty())
        val loaded = AdNetwork.loadedAds
        // Login success loads exactly one more ad.
        GameLauncher.triggerLoginSuccess()
        assertEquals(loaded + 1, AdNetwork.loadedAds)
    }

    @Test
    fun openBrowserUrlOpensTheBrowser() {
        // A stored game URL with openBrowser=1 makes start-up open it with ACTION_VIEW instead of
        // the game page.
        appPrefs().putString("SP_GAME_URL", "https://site-two.example/?openBrowser=1")
        launch()
        val browser = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://site-two.example/?openBrowser=1", browser.dataString)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun startUpSetsTheAppUp() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context, GameLauncher.getContext())
        // Start-up's latest log line reports debug off and level 4.
        assertTrue(Logger.getRecentLines().last().contains("init: isDebug=false, level=4"))
        assertTrue(AppInfo.isMainProcess(context))
        assertTrue(NetworkUtils.isNetworkAvailable())
        assertTrue(Sentry.isEnabled())
        assertEquals(AppInfo.getMeta("SENTRY_DSN"), Sentry.getCurrentScopes().options.dsn)
        // init2 picks up a stored push app id.
        appPrefs().putString("sp_onesignal_app_id", "push-app")
        GameLauncher.init2(context, false)
        assertEquals("push-app", OneSignal.appId)
        // Application keeps lifecycle callbacks in a private field; reading it by reflection
        // proves the observer was registered.
        val callbacks = ReflectionHelpers.getField<List<Any>>(context, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.contains(AppLifecycleObserver.instance))
    }
}
