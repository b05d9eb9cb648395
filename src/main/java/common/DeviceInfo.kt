/*
 * Supplies device ids and facts. getDeviceId prefers ANDROID_ID and falls back to a random UUID
 * that is created once and kept in the store, so it stays the same until app data is cleared.
 * getDeviceInfo packs model, OS, locale, screen size, id and the referrer set by setReferrer into
 * one JSON string.
 */
package common

import android.annotation.SuppressLint
import android.app.content.utils.ext.appPrefs
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.cocos.game.App
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/** Device ids and facts for the page; utils.DeviceUtils, DeviceInfoCollector and EmulatorChecker name it too. */
object DeviceInfo {
    private const val KEY_UNIQUE_ID = "sp_unique_id"
    private var delayMillis = 0L
    private var referrer = ""

    fun getDeviceId(): String = getAndroidId().ifEmpty { getUniqueId() }

    fun getUniqueId(): String = appPrefs().getString(KEY_UNIQUE_ID).ifEmpty {
        UUID.randomUUID().toString().also { appPrefs().putString(KEY_UNIQUE_ID, it) }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(App.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The Google Services Framework id, "" where the framework is absent. */
    fun getGsfId(): String = try {
        // Queries the gservices provider for the android_id key. Column 1 holds the value in
        // decimal, which is returned in hex, e.g. "255" gives "ff". A null or empty cursor gives
        // "", and so does a non-numeric value, through the caught exception.
        App.getContext().contentResolver.query(
            Uri.parse("content://com.google.android.gsf.gservices"), null, null, arrayOf("android_id"), null
        )?.use { if (it.moveToFirst()) java.lang.Long.toHexString(it.getString(1).toLong()) else "" } ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE

    fun setDelayMillis(millis: Long) {
        delayMillis = millis
    }

    fun setReferrer(ps: String) {
        referrer = ps
    }

    fun getDeviceInfo(): String {
        val metrics = App.getContext().resources.displayMetrics
        // Screen size is in current-orientation pixels, e.g. "1080x2400" in portrait.
        return JSONObject()
            .put("model", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER)
            .put("os_version", Build.VERSION.RELEASE)
            .put("sdk_int", Build.VERSION.SDK_INT)
            .put("language", Locale.getDefault().toLanguageTag())
            .put("screen", "${metrics.widthPixels}x${metrics.heightPixels}")
            .put("device_id", getDeviceId())
            .put("referrer", referrer)
            .toString()
    }

    /**
     * One match on any build field is enough, e.g. a FINGERPRINT starting with "generic" or a
     * HARDWARE containing "ranchu".
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
            Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")
}
