/*
 * Hands user syncing straight to GameLauncher's Sentry user setup.
 */
package analytics

import app.game.GameLauncher

object UserTracker {
    fun syncUser() = GameLauncher.setSentryUser()
}
