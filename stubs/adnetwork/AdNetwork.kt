// Stand-in for the ad network's SDK (not served as a jar): counts what it is asked to load.
package adnetwork

import android.content.Context

object AdNetwork {
    private var initialized = false
    var loadedAds = 0
        private set

    fun initialize(context: Context) {
        initialized = true
    }

    fun isInitialized() = initialized

    fun loadAd() {
        check(initialized) { "ads not initialised" }
        loadedAds++
    }
}
