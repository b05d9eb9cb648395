/*
 * Small URL, JSON and pixel helpers.
 */
package android.app.content.utils.ext

import android.content.res.Resources
import android.net.Uri
import android.util.Patterns
import org.json.JSONObject

/**
 * Hosts compare case-insensitively, and a URL without a host never matches.
 */
fun isSameHost(a: String, b: String): Boolean {
    val host = Uri.parse(a).host
    return !host.isNullOrEmpty() && host.equals(Uri.parse(b).host, true)
}

fun isValidUrl(url: String): Boolean {
    val uri = Uri.parse(url)
    return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
}

/** "" gives an empty object; JSON that does not parse throws. */
fun String.toJsonObject() = if (isEmpty()) JSONObject() else JSONObject(this)

/**
 * E.g. 8f at density 2.75 gives 22 px.
 */
fun Float.toPx() = this * Resources.getSystem().displayMetrics.density

object ValidationUtils {
    fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
