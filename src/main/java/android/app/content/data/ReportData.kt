/*
 * Holds one report for the Sentry senders; the secondary constructor builds an event with blank
 * user id and email. url is read from the store when the object is built, and need_log and
 * need_network make LogReporter append recent log lines and the network state.
 */
package android.app.content.data

import android.app.content.utils.ext.appPrefs
import org.json.JSONObject

/** A feedback (user id, email, message) or an event report (type, message). */
class ReportData(var user_id: String, var email: String, var message: String) {
    var type = ""
    var url = appPrefs().getString("SP_GAME_URL")
    var need_log = false
    var need_network = false
    var extra = JSONObject()

    constructor(type: String, message: String) : this("", "", message) {
        this.type = type
    }

    override fun toString() = "ReportData(type=$type, user_id=$user_id, email=$email, message=$message, " +
        "url=$url, need_log=$need_log, need_network=$need_network, extra=$extra)"
}
