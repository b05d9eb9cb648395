// Stand-in for the OneSignal SDK (not served as a jar): keeps the app id it is set up with and the tags.
package com.onesignal

import android.content.Context

object OneSignal {
    var appId: String? = null
        private set

    fun initWithContext(context: Context, appId: String) {
        this.appId = appId
    }

    object User {
        val tags = mutableMapOf<String, String>()

        fun addTags(tags: Map<String, String>) {
            // Stored locally; OneSignal also sends them to servers.
            this.tags.putAll(tags)
        }
    }
}
