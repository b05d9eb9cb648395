/*
 * Checks the push side of the page bridge. setPushOpened configures the push SDK and answers the
 * page through JavaScript. The notification answer follows the system NotificationManager, and
 * some stored values become push tags.
 */
package app.solrodex

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun pushFromThePage() {
        val page = openGamePage()
        val core = page.core
        core.setPushOpened("push-app-id")
        // The app id and the JavaScript reply are applied on the main thread, so the looper is
        // idled before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("push-app-id", OneSignal.appId)
        assertEquals("Listener.send('PUSH_OPENED','true');", shadowOf(page.webHelper.webView).lastEvaluatedJavascript)
        assertTrue(core.areNotificationsEnabled())
        shadowOf(page.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        assertFalse(core.areNotificationsEnabled())
        // A stored vip_cur_month_lv is mirrored as a push tag, as the user name is.
        core.saveStorageValue("vip_cur_month_lv", "5")
        assertEquals("5", OneSignal.User.tags["vip_cur_month_lv"])
    }
}
