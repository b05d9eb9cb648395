/*
 * Drives the bridge of a freshly opened game page and checks the effects through Robolectric
 * shadows: brand and domain choice, navigation and started activities, storage reaching the SDKs,
 * clipboard and cache. JUnit builds a new instance for each test, so the property initialisers
 * open a new page each time. resetBrand clears the brand channel that tests set on the shared
 * launcher.
 */
package app.solrodex

import android.app.content.ad.ThirdWebPage
import android.app.content.utils.ext.appPrefs
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import app.game.GameLauncher
import com.adjust.sdk.Adjust
import com.cocos.game.FeedbackActivity
import com.onesignal.OneSignal
import io.sentry.Sentry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.UserConfig
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GamePageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = shadowOf(context)
    private val page = openGamePage()
    private val web = shadowOf(page.webHelper.webView)
    private val core = page.core

    @After
    fun resetBrand() = GameLauncher.setBrandChannel("", "")

    /**
     * Bridge calls post their work to the main thread, so tests idle the looper before reading
     * results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun brandChannelAndGameUrl() {
        assertEquals("R5apk", core.getBrand())
        assertEquals("https://site-two.example", GameLauncher.getCachedGameUrl())
        // Setting APP_ALT_DOMAIN in the package metadata switches the default URL to the alternate
        // domain.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString("APP_ALT_DOMAIN", "true")
        assertEquals("https://site-one.example", GameLauncher.getDefaultUrl())
        // A stored sp_brand changes the brand: GRpk gives the name GR and that brand's own default
        // domain.
        appPrefs().putString("sp_brand", "GRpk")
        assertEquals("GR", GameLauncher.getBrandName())
        assertEquals("https://site-four.example", GameLauncher.getDefaultUrl())
        // An explicit brand channel wins over the stored brand; GAMEAPKMAX maps to name R5 and
        // code PK.
        GameLauncher.setBrandChannel("GAMEAPKMAX", "google")
        assertEquals("GAMEAPKMAX" to "google", core.getBrand() to core.getChannel())
        assertEquals("R5" to "PK", GameLauncher.getBrandName() to GameLauncher.getBrandCode())
        // Lower-case input is accepted: r5mapk gives R5M and PKM, and the cached game URL stays
        // the same through brand changes.
        GameLauncher.setBrandChannel("r5mapk", "")
        assertEquals("R5M" to "PKM", GameLauncher.getBrandName() to GameLauncher.getBrandCode())
        assertEquals("https://site-two.example", GameLauncher.getCachedGameUrl())
        // init2 with true leaves no default URL.
        GameLauncher.init2(context, true)
        assertEquals("", GameLauncher.getDefaultUrl())
        GameLauncher.init2(context, false)

        // With two stored domains and a saved URL on the first, each switch moves to the next
        // domain, keeping only scheme and host, and wraps to the first after the last.
        core.saveStorageValue("SP_GAME_DOMAINS", "https://a.example,https://b.example")
        core.saveGameUrl("https://a.example/game")
        assertTrue(core.switchGameUrl())
        assertEquals("https://b.example", GameLauncher.getCachedGameUrl())
        assertTrue(core.switchGameUrl())
        assertEquals("https://a.example", GameLauncher.getCachedGameUrl())
        // A list entry that is not a full URL makes the switch fail and keeps the current URL.
        core.saveStorageValue("SP_GAME_DOMAINS", "https://a.example,b")
        assertFalse(core.switchGameUrl())
        assertEquals("https://a.example", GameLauncher.getCachedGameUrl())
    }

    @Test
    fun navigationFromThePage() {
        core.loadUrl("https://site-two.example/next")
        core.refresh()
        web.setCanGoBack(true)
        // goBack reaches the WebView only because the shadow reports history; loadUrl, refresh and
        // goBack each count once after idling.
        core.goBack()
        idle()
        assertEquals("https://site-two.example/next", web.lastLoadedUrl)
        assertEquals(1 to 1, web.reloadInvocations to web.goBackInvocations)

        // Orientation 1 gives sensor portrait, is saved as portrait, and moves the menu button to
        // the bottom-end corner.
        core.setScreenOrientation(1)
        idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.requestedOrientation)
        assertEquals("portrait", appPrefs().getString("sp_orientation_mode"))
        assertEquals(Gravity.END or Gravity.BOTTOM, (page.webHelper.menuButton.layoutParams as FrameLayout.LayoutParams).gravity)
        page.webHelper.menuButton.performClick()
        assertEquals(FeedbackActivity::class.java.name, app.nextStartedActivity.component?.className)

        // The third-game page gets the isThirdGame flag and loads the URL, but exposes no SolroDex
        // bridge.
        core.openThirdGame("https://third.example")
        val third = Robolectric.buildActivity(ThirdWebPage::class.java, app.nextStartedActivity).setup().get()
        assertTrue(third.intent.getBooleanExtra("isThirdGame", false))
        assertEquals("https://third.example", shadowOf(third.webHelper.webView).lastLoadedUrl)
        assertNull(shadowOf(third.webHelper.webView).getJavascriptInterface("SolroDex"))
        core.openUrlByWebView("https://web.example")
        assertEquals("https://web.example", app.nextStartedActivity.getStringExtra("url"))
        core.openUrlByBrowser("https://browser.example")
        assertEquals("https://browser.example", app.nextStartedActivity.dataString)
        // The extra defaults to true when read, so this passes only if startUrl with false puts
        // isSolroDex false explicitly.
        GameLauncher.startUrl("https://plain.example", false)
        idle()
        assertFalse(app.nextStartedActivity.getBooleanExtra("isSolroDex", true))

        // With activity checking on, only intents that resolve are started; the custom scheme has
        // no handler, so openApp falls back to the URL that a browser is registered for.
        app.checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://fallback.example")), browser)
        core.openApp("someapp://open", "https://fallback.example")
        assertEquals("https://fallback.example", app.nextStartedActivity.dataString)

        // With no history left, goBack finishes the page.
        web.setCanGoBack(false)
        core.goBack()
        idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun storageFromThePage() {
        // An empty key is never stored, and reading it gives an empty string.
        core.saveStorageValue("", "lost")
        assertFalse(appPrefs().prefs.contains(""))
        assertEquals("", core.getStorageValue(""))
        core.saveStorageValue("level", "7")
        assertEquals("7", core.getStorageValue("level"))
        core.saveAccountInfo("account-info")
        assertEquals("account-info", core.getAccountInfo())
        // Storing under the user id key also updates the attribution user_id parameter and the
        // Sentry user; the user name key becomes a push tag.
        core.saveStorageValue(UserConfig.getUserIdKey(), "42")
        assertEquals("42", core.getUserId())
        assertEquals("42", Adjust.globalCallbackParameters["user_id"])
        core.saveStorageValue(UserConfig.getUserNameKey(), "bob")
        assertEquals("bob", OneSignal.User.tags[UserConfig.getUserNameKey()])
        Sentry.configureScope { assertEquals("42", it.user?.data?.get("user_id")) }
    }

    @Test
    fun clipboardAndCache() {
        core.copyText("invite-code")
        assertEquals("invite-code", core.getClipboardText())
        File(context.cacheDir, "page.bin").writeText("cached")
        // clearCache empties the whole cache directory, files written outside the WebView
        // included.
        core.clearCache()
        assertTrue(context.cacheDir.list()!!.isEmpty())
    }
}
