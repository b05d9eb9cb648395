/*
 * Sends feedback on the IO scope, then waits up to five seconds for Sentry to flush before calling
 * done. done therefore runs on an IO thread, not on the main thread.
 */
package android.app.content.net.log

import android.app.content.data.ReportData
import android.app.content.utils.ext.ioScope
import app.game.GameLauncher
import io.sentry.Sentry
import kotlinx.coroutines.launch

/** Sends the feedback screen's report to Sentry off the main thread. */
class ReportClient private constructor() {
    fun send(data: ReportData, done: () -> Unit) {
        ioScope().launch {
            GameLauncher.sendFeedback(data)
            Sentry.flush(5000)
            done()
        }
    }

    companion object {
        private val client = ReportClient()

        fun get() = client
    }
}
