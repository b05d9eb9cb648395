/*
 * Reads the user id from the app store, empty when none is saved.
 */
package common

import android.app.content.utils.ext.appPrefs

object UserStore {
    fun getUserId(): String = appPrefs().getUserId()
}
