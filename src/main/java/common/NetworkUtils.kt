/*
 * Reports whether a network is connected. init must run first; before it, isNetworkAvailable
 * throws for the uninitialized manager.
 */
package common

import android.content.Context
import android.net.ConnectivityManager
import com.cocos.game.App

object NetworkUtils {
    private lateinit var manager: ConnectivityManager

    fun init() {
        manager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean = manager.activeNetworkInfo?.isConnected == true
}
