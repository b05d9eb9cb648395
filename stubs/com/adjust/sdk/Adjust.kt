// Stand-in for the Adjust attribution SDK (not served as a jar): keeps what the app hands it and,
// once started, a device id of its own.
package com.adjust.sdk

import android.content.Context
import java.util.UUID

object Adjust {
    var appToken: String? = null
        private set
    val globalCallbackParameters = mutableMapOf<String, String>()
    private var adid: String? = null

    /**
     * Takes the token directly; Adjust's initSdk takes an AdjustConfig.
     */
    fun initSdk(context: Context, appToken: String) {
        this.appToken = appToken
        adid = UUID.randomUUID().toString()
    }

    fun addGlobalCallbackParameter(key: String, value: String) {
        globalCallbackParameters[key] = value
    }

    fun getAdid(): String? = adid
}
