// Stand-in for the OneSignal SDK's notification helper (not served as a jar): asks the platform.
package com.onesignal.notifications.internal.common

import android.app.NotificationManager
import android.content.Context

object NotificationHelper {
    fun areNotificationsEnabled(context: Context): Boolean =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
}
