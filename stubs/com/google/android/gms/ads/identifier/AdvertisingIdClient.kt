// Stand-in for Google Play services' advertising id client (not served as a jar): a device service,
// answered here with one random id a process.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?)

    private val info by lazy { Info(UUID.randomUUID().toString()) }

    /**
     * Allows main-thread calls; Play services throws there.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = info
}
