/*
 * Wraps the private "app_store" preferences file. appStorage, appPrefs and getPref each build a
 * new wrapper over the same file, so a write through one is seen by the others. apply updates
 * memory at once and disk later.
 */
package android.app.content.utils.ext

import android.content.Context
import android.content.SharedPreferences
import com.cocos.game.App
import utils.UserConfig

/** The app's one store: a SharedPreferences file. */
class AppStore(val prefs: SharedPreferences) {
    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getUserId() = getString(UserConfig.getUserIdKey())
}

fun appStorage() = AppStore(App.getContext().getSharedPreferences("app_store", Context.MODE_PRIVATE))

fun appPrefs() = appStorage()

fun getPref(key: String) = appStorage().getString(key)
