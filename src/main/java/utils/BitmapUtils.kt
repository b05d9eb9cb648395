/*
 * Bitmap helpers for remote images. They download and scale an image, draw one bitmap over a
 * mutable copy of another, and write a bitmap to a temporary JPEG in the app cache.
 */
package utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.cocos.game.App
import files.downloadImage
import java.io.File

object BitmapUtils {
    /** Downloaded and scaled to w x h. */
    fun loadBitmap(url: String, w: Float, h: Float): Bitmap {
        val file = downloadImage(url)
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        // The downloaded file is removed once decoded, so only the in-memory bitmap remains.
        file.delete()
        return Bitmap.createScaledBitmap(bitmap, w.toInt(), h.toInt(), true)
    }

    /** A copy of bg with fg drawn at x, y. */
    fun mergeBitmap(bg: Bitmap, fg: Bitmap, x: Float, y: Float): Bitmap {
        // A mutable copy gives the canvas something to draw on and leaves bg untouched.
        val merged = bg.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(merged).drawBitmap(fg, x, y, null)
        return merged
    }

    /** A JPEG in the cache, or null. */
    fun saveToCacheFile(bitmap: Bitmap): File? = try {
        val file = File.createTempFile("merged", ".jpg", App.getContext().cacheDir)
        // Quality 90; any failure creating or writing the file ends in the null branch.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file
    } catch (e: Exception) {
        null
    }
}
