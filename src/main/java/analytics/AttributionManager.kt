/*
 * Copies the page's attribution values into Adjust as global callback parameters, so later Adjust
 * events carry them; a null value goes in as "". onUserIdChanged reads the stored user id,
 * forwards it, and tells LoginHelper the user is logged in only when that id is not empty.
 */
package analytics

import android.content.Context
import com.adjust.sdk.Adjust
import common.UserStore
import login.LoginHelper
import services.AdManager

/** The attribution settings that the page sets, kept and handed to the attribution SDK. */
object AttributionManager {
    var adjustToken = ""
        private set

    fun setUserId(id: String?) = put("user_id", id)

    fun setAdjustToken(token: String?) {
        // A null token is kept as "", so readers of adjustToken never see null.
        adjustToken = token ?: ""
        put("adjust_token", token)
    }

    fun setAdjustId(ctx: Context, id: String) = put("adjust_id", id)

    fun setTrackingId(id: String?) = put("tracking_id", id)

    fun setPushToken(token: String, json: String) {
        put("push_token", token)
        put("push_data", json)
    }

    fun setPushChannel(channel: String?) = put("push_channel", channel)

    fun getAdjustDeviceId() = Adjust.getAdid() ?: ""

    fun getGoogleAdId() = AdManager.getGoogleAdid()

    /** The page saved a new user id: attribution gets it and, once there is one, the login gate opens. */
    fun onUserIdChanged() {
        val id = UserStore.getUserId()
        setUserId(id)
        if (id.isNotEmpty()) LoginHelper.instance.notifyLoggedIn()
    }

    private fun put(key: String, value: String?) {
        Adjust.addGlobalCallbackParameter(key, value ?: "")
    }
}
