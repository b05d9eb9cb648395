/*
 * Keeps the advertising id and ties ad loading to network initialisation. A load asked for before
 * initAds is remembered in loadWaiting and run when initAds initialises the network; refreshAds
 * loads only if it already is.
 */
package services

import adnetwork.AdNetwork
import android.app.content.utils.ext.ioScope
import app.game.GameLauncher
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.launch
import logging.Logger

object AdManager {
    private var googleAdid = ""
    /**
     * Set on each loadAds call, so it stays true only while the latest request found the network
     * uninitialised.
     */
    private var loadWaiting = false

    /** Fetches the advertising id off the main thread, keeps it, then calls back. */
    fun fetchAdId(callback: () -> Unit) {
        ioScope().launch {
            try {
                googleAdid = AdvertisingIdClient.getAdvertisingIdInfo(GameLauncher.getContext()).id ?: ""
            } catch (e: Exception) {
                Logger.e("AdManager", "fetchAdId: ", e)
            }
            // Runs after a failed lookup too, so the callback always follows; the kept id is then
            // unchanged, empty at first.
            callback()
        }
    }

    fun getGoogleAdid() = googleAdid

    fun initAds() {
        if (AdNetwork.isInitialized()) return
        AdNetwork.initialize(GameLauncher.getContext())
        if (loadWaiting) loadAds()
    }

    /** Loads now, or once the ads are initialised. */
    fun loadAds() {
        loadWaiting = !AdNetwork.isInitialized()
        if (!loadWaiting) AdNetwork.loadAd()
    }

    fun refreshAds() {
        if (AdNetwork.isInitialized()) AdNetwork.loadAd()
    }
}
