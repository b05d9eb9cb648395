/*
 * Starts the attribution SDK at most once, guarded by started, and later attaches the launcher's
 * third-party config to every attribution callback.
 */
package services

import analytics.AttributionManager
import app.game.GameLauncher
import com.adjust.sdk.Adjust

/** Starts the attribution SDK once with the settings that AttributionManager keeps. */
object SdkBootstrap {
    private var started = false

    fun start() {
        if (started) return
        started = true
        Adjust.initSdk(GameLauncher.getContext(), AttributionManager.adjustToken)
    }

    fun notifyReady() {
        Adjust.addGlobalCallbackParameter("third_config", GameLauncher.getThirdConfig())
    }
}
