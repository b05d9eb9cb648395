/*
 * Robolectric tests of feedback, error reporting, third-party config, the login gate and
 * attribution settings, checked through the SDKs' own state. setUp catches Sentry events before
 * they are sent, so assertions read them from sent. It also resets AdNetwork's initialized flag by
 * reflection, so each test starts with the network uninitialised. await drives the main looper
 * until a condition holds.
 */
package app.game

import adnetwork.AdNetwork
import android.app.ProgressDialog
import android.app.content.data.ReportData
import android.app.content.utils.ext.appPrefs
import android.net.ConnectivityManager
import android.widget.TextView
import app.solrodex.core
import app.solrodex.openGamePage
import com.adjust.sdk.Adjust
import com.cocos.game.FeedbackActivity
import com.cocos.game.R
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import common.DeviceInfo
import io.sentry.Sentry
import io.sentry.SentryEvent
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast
import utils.UserConfig.getUserIdKey
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    /**
     * Collects every event Sentry would send; a copy-on-write list lets captures on other threads
     * add while the test reads.
     */
    private val sent = CopyOnWriteArrayList<SentryEvent>()

    @Before
    fun setUp() {
        Sentry.getCurrentScopes().options.run {
            // Returning null drops the event after it is recorded, so nothing leaves the device;
            // feedback goes through the same hook.
            setBeforeSend { e, _ -> sent.add(e); null }
            beforeSendFeedback = beforeSend
        }
        // Resets a private flag so each test sees the network uninitialised, whatever an earlier
        // test left.
        AdNetwork.javaClass.getDeclaredField("initialized").run { isAccessible = true; set(AdNetwork, false) }
    }

    private fun await(c: () -> Boolean) {
        // 500 rounds of idling plus 10 ms sleeps give about 5 s of real time before the test
        // fails.
        repeat(500) { idleMainLooper(); if (c()) return; Thread.sleep(10) }
        fail()
    }

    /**
     * configureScope runs its block on the current scope; the list carries the user data map out
     * of the lambda, and the call fails if no user is set.
     */
    private fun user() =
        mutableListOf<Map<String, String>>().also { u -> Sentry.configureScope { u += it.user!!.data!! } }[0]

    private fun page() = openGamePage().core

    @Test
    fun feedbackScreen() {
        val a = buildActivity(FeedbackActivity::class.java).setup().get()
        val cm = getApplication().getSystemService(ConnectivityManager::class.java)!!
        val net = cm.activeNetworkInfo
        fun v(id: Int) = a.findViewById<TextView>(id)!!
        fun send(email: String, msg: String) {
            v(R.id.et_email).text = email
            v(R.id.et_message).text = msg
            v(R.id.btn_feedback).performClick()
        }
        v(R.id.et_id).text = "id1"
        // The next three sends are each rejected with a toast and no dialog: a malformed email, an
        // empty message, then no active network.
        send("bad", "hi")
        send("a@b.co", "")
        shadowOf(cm).setActiveNetworkInfo(null)
        send("a@b.co", "hi")
        idleMainLooper()
        assertEquals(3, ShadowToast.shownToastCount())
        assertNull(getLatestDialog())
        shadowOf(cm).setActiveNetworkInfo(net)
        send("a@b.co", "hi")
        // With the network back, a progress dialog shows first; once a different alert dialog is
        // latest, the result has replaced it and loading must be hidden.
        val loading = getLatestDialog() as ProgressDialog
        await { getLatestAlertDialog() !== loading }
        assertFalse(loading.isShowing)
        val f = sent.single().contexts.feedback!!
        // Brand and device id travel in the feedback's unknown map, not in named fields; the name
        // is the id typed into et_id.
        val extras = f.unknown!!.run { listOf(get("brand"), get("device_id")) }
        val expected = listOf("hi", "a@b.co", "id1", "R5apk", DeviceInfo.getDeviceId())
        assertEquals(expected, listOf(f.message, f.contactEmail, f.name) + extras)
    }

    @Test
    fun reporting() {
        val core = page()
        // With no user id stored, feedback with an empty name is named with the device id; after
        // u7 is stored, the next one is named u7.
        GameLauncher.sendFeedback(ReportData("", "a@b.co", "m1"))
        appPrefs().putString(getUserIdKey(), "u7")
        core.reportFeedback("", "a@b.co", "m2")
        GameLauncher.reportEvent("tag", "ctx")
        core.reportCustomEvent("login", """{"message":"hi"}""")
        core.reportCustomEvent("bad", "{")
        // The first two captured events are the feedbacks; the rest are message events, read as
        // template plus first parameter.
        val msgs = sent.drop(2).map { it.message!!.message + " " + it.message!!.params!![0] }
        assertEquals(listOf(DeviceInfo.getDeviceId(), "u7"), sent.take(2).map { it.contexts.feedback!!.name })
        // The custom event's JSON is flattened into the parameter, with user_id empty and extra as
        // {} when the JSON lacks them; the malformed payload adds no event.
        assertEquals(listOf("tag msg: ctx", "login msg: message=hi, user_id=, extra={}"), msgs)
        GameLauncher.setSentryUser()
        // setSentryUser takes the user id from storage.
        assertEquals("u7", user()["user_id"])
    }

    @Test
    fun thirdConfig() {
        AdNetwork.initialize(getApplication())
        val ads = AdNetwork.loadedAds
        GameLauncher.applyThirdConfig("{}")
        // An empty string leaves the config applied just before in place.
        GameLauncher.applyThirdConfigIfNotEmpty("")
        assertEquals("{}", GameLauncher.getThirdConfig())
        // The attribution parameter is set asynchronously, so the test polls for it.
        await { Adjust.globalCallbackParameters["third_config"] == "{}" }
        // Applying the config with the network already initialised loads exactly one more ad.
        assertEquals(ads + 1, AdNetwork.loadedAds)
        val adid = AdvertisingIdClient.getAdvertisingIdInfo(getApplication()).id
        // The same advertising id reaches both the Sentry user and the page bridge.
        assertEquals(listOf(adid, adid), listOf(user()["google_adid"], page().getGoogleAdId()))
    }

    @Test
    fun loginGate() {
        appPrefs().putString(getUserIdKey(), "u1")
        var adsFirst = false
        // With a user id stored the action runs, and adsFirst records that the ad network was
        // already initialised when it did.
        GameLauncher.runIfLoggedIn({ adsFirst = AdNetwork.isInitialized() }, null)
        await { adsFirst }
        appPrefs().prefs.edit().clear().commit()
        val core = page()
        var ran = false
        GameLauncher.runIfLoggedIn({ ran = true }, null)
        // About 300 ms of idling without the action running shows it is held while no user id
        // exists.
        repeat(30) { idleMainLooper(); Thread.sleep(10) }
        assertFalse(ran)
        // Storing the user id through the page releases the waiting action.
        core.saveStorageValue(getUserIdKey(), "u2")
        await { ran }
    }

    @Test
    fun attributionSettings() {
        GameLauncher.startGameServices()
        val core = page()
        core.run { setAnalyticsUserId("u9"); setAdjustToken("tok"); setAdjustId("adj") }
        // The page reports the attribution SDK's own adid.
        assertEquals(Adjust.getAdid(), core.getAdjustDeviceId())
        core.run { setTrackingId("tr"); setPushToken("pt", "{}"); setPushChannel("ch"); setReferrer("ref") }
        val keys = listOf("user_id", "adjust_token", "adjust_id", "tracking_id", "push_token", "push_data", "push_channel")
        // Each page setter becomes an attribution callback parameter under the key at the same
        // position; setPushToken's second argument becomes push_data.
        assertEquals(listOf("u9", "tok", "adj", "tr", "pt", "{}", "ch"), keys.map { Adjust.globalCallbackParameters[it] })
        // The referrer is not a callback parameter; it shows up in the device info JSON.
        assertTrue(core.getDeviceInfo().contains("\"referrer\":\"ref\""))
        // No assertion follows, so this only requires the call not to throw.
        core.setDelayMillis(5)
    }
}
