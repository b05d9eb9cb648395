/*
 * Helpers for downloads, copies and the gallery; all do blocking I/O, and downloadImage uses the
 * network, so none belongs on the main thread.
 */
package files

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import com.cocos.game.App
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Falls back to internal files/<type> when external storage is unavailable.
 */
fun getExternalDir(ctx: Context, type: String): File = ctx.getExternalFilesDir(type) ?: File(ctx.filesDir, type)

/** Downloads into the cache; throws when the download fails. */
fun downloadImage(url: String): File {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        // Any code other than 200 throws IOException naming the code and the URL.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}: $url")
        // Each call creates a new, uniquely named temp file that the caller must delete.
        val file = File.createTempFile("image", ".img", App.getContext().cacheDir)
        connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    } finally {
        connection.disconnect()
    }
}

/**
 * Overwrites dst. Only IOException becomes false; other errors reach the caller.
 */
fun copyFile(src: File, dst: File): Boolean = try {
    src.copyTo(dst, true)
    true
} catch (e: IOException) {
    false
}

/** Into MediaStore's images, under Pictures. */
fun saveToGallery(file: File): Boolean {
    val values = ContentValues().apply {
        // Named by the current time in milliseconds, always as a JPEG, whatever the file holds.
        put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH is a MediaStore column only from Android 10 (API 29).
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
    }
    val resolver = App.getContext().contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    // False when the resolver gives no output stream; the inserted row stays.
    return resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } != null
}
