/*
 * Sets up OneSignal push and feeds it user tags. openPush saves the app id so that init can start
 * OneSignal again on a later launch. It asks for the notification permission on Android 13 and
 * later, then tells the page through the registered WebViewHost whether notifications are enabled.
 * setDataTags copies selected store entries into OneSignal tags.
 */
package android.app.content.helper

import android.Manifest
import android.app.Activity
import android.app.content.utils.ext.appPrefs
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.solrodex.WebViewHost
import com.onesignal.OneSignal
import com.onesignal.notifications.internal.common.NotificationHelper
import utils.UserConfig

object OneSignalManager {
    private const val KEY_APP_ID = "sp_onesignal_app_id"
    /**
     * Null until setWebViewHost is called; while it is null, openPush sends nothing to the page.
     */
    private var webViewHost: WebViewHost? = null

    /** Sets OneSignal up with the app id of the last openPush, if there is one. */
    fun init(ctx: Context) {
        val appId = appPrefs().getString(KEY_APP_ID)
        if (appId.isNotEmpty()) OneSignal.initWithContext(ctx, appId)
    }

    fun setWebViewHost(host: WebViewHost?) {
        webViewHost = host
    }

    fun openPush(activity: Activity, appId: String) {
        appPrefs().putString(KEY_APP_ID, appId)
        OneSignal.initWithContext(activity, appId)
        val permission = Manifest.permission.POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(arrayOf(permission), 1)
        }
        val enabled = NotificationHelper.areNotificationsEnabled(activity)
        webViewHost?.evaluateJs("Listener.send('PUSH_OPENED','$enabled');")
    }

    /** The user name, the account and the level and recharge values from the store. */
    fun setDataTags() {
        val store = appPrefs()
        // The user name and account keys must match exactly; the month-level and recharge entries
        // match by suffix. A value of any type becomes a string, e.g. an Int 5 becomes "5".
        val tags = store.prefs.all.filterKeys {
            it == UserConfig.getUserNameKey() || it == UserConfig.getAccountKey() ||
                it.endsWith("_cur_month_lv") || it.endsWith("_last_month_lv") || it.endsWith("_latest_recharge")
        }.mapValues { "${it.value}" }
        OneSignal.User.addTags(tags)
    }
}
