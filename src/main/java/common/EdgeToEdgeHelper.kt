/*
 * Window and device helpers: system-bar layout, orientation, cache, clipboard and a meta-data
 * flag. The mode saved by setOrientationMode takes effect when setUp next runs for an activity,
 * which falls back to GameLauncher.orientation when nothing is stored. Saving a mode does not
 * change the current activity.
 */
package common

import android.app.Activity
import android.app.content.utils.ext.appPrefs
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import app.game.GameLauncher
import com.cocos.game.App

object EdgeToEdgeHelper {
    private const val KEY_ORIENTATION = "sp_orientation_mode"

    /** Lays the content out behind the system bars. */
    @Suppress("DEPRECATION")
    fun enable(activity: Activity) {
        // These flags only change layout; the bars stay visible, so content drawn behind them must
        // leave room itself.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    /** Edge to edge, in the stored orientation mode, else the manifest's. */
    fun setUp(activity: Activity) {
        enable(activity)
        applyOrientation(activity, appPrefs().getString(KEY_ORIENTATION).ifEmpty { GameLauncher.orientation })
    }

    /** "0" (or "landscape") is landscape, anything else portrait. */
    fun applyOrientation(activity: Activity, o: String) {
        // E.g. "1" and "portrait" both give sensor portrait.
        activity.requestedOrientation = if (o == "0" || o == "landscape") {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    fun setOrientationMode(mode: String) = appPrefs().putString(KEY_ORIENTATION, mode)

    fun useAltDomain() = AppInfo.getMeta("APP_ALT_DOMAIN") == "true"

    /** The WebView's disk cache lives in the app's cache dir too. */
    fun clearCache() {
        // Deletes every entry in cacheDir, including temp files made by downloadImage.
        App.getContext().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun copyText(ctx: Context, text: String) {
        clipboard(ctx).setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * No clip, an empty clip or an item without text all give an empty string.
     */
    fun getClipboardText(ctx: Context): CharSequence =
        clipboard(ctx).primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text ?: ""

    private fun clipboard(ctx: Context) = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}
