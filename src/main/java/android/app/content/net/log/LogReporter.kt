/*
 * Turns a ReportData into one Sentry event through GameLauncher.reportEvent, using its type. The
 * message always holds message, user id and extra. need_log appends the kept Logger lines, and
 * need_network appends true or false. One shared instance comes from getInstance.
 */
package android.app.content.net.log

import android.app.content.data.ReportData
import app.game.GameLauncher
import common.NetworkUtils
import logging.Logger

/** Reports the page's custom events to Sentry, with the recent log and the network state when asked. */
class LogReporter private constructor() {
    fun report(data: ReportData) {
        val msg = StringBuilder("message=${data.message}, user_id=${data.user_id}, extra=${data.extra}")
        if (data.need_log) msg.append("\nlog:\n").append(Logger.getRecentLines().joinToString("\n"))
        if (data.need_network) msg.append("\nnetwork=").append(NetworkUtils.isNetworkAvailable())
        GameLauncher.reportEvent(data.type, msg.toString())
    }

    companion object {
        private val reporter = LogReporter()

        fun getInstance() = reporter
    }
}
