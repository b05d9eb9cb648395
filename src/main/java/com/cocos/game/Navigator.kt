/*
 * Returns to the game by entering SolroDex with the cached game URL.
 */
package com.cocos.game

import android.app.Activity
import app.game.GameLauncher

object Navigator {
    fun openHome(activity: Activity) {
        GameLauncher.enterSolroDex(activity, GameLauncher.getCachedGameUrl())
    }
}
