/*
 * Streams one URL into the app's downloads dir, naming the file after the URL's last path segment,
 * or "download" when there is none. An existing file of that name is replaced. Every listener call
 * runs on the IO thread, so UI work must switch threads.
 */
package download

import android.app.content.utils.ext.ioScope
import android.net.Uri
import android.os.Environment
import com.cocos.game.App
import files.getExternalDir
import kotlinx.coroutines.launch
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Downloads into the app's downloads dir off the main thread: progress in percent, the HTTP code (or -1) on failure. */
class FileDownloader private constructor() {
    fun download(url: String, listener: DownloadListener) {
        ioScope().launch {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val code = connection.responseCode
                // Any code other than 200, e.g. 404 or 206, ends here and is passed on as it is.
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect()
                    listener.onFailure(code)
                    return@launch
                }
                val name = Uri.parse(url).lastPathSegment ?: "download"
                val file = File(getExternalDir(App.getContext(), Environment.DIRECTORY_DOWNLOADS), name)
                // -1 when the server sends no length; progress then stays 0 until the final call.
                val total = connection.contentLengthLong
                var done = 0L
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var read = input.read(buffer)
                        while (read >= 0) {
                            output.write(buffer, 0, read)
                            done += read
                            // Called after every buffer read, e.g. 8192 of 32768 bytes reports 25.
                            listener.onProgress(done, total, if (total > 0) done * 100 / total else 0, false)
                            read = input.read(buffer)
                        }
                    }
                }
                // The final call always reports 100 with done set, even when the total was
                // unknown.
                listener.onProgress(done, total, 100, true)
                listener.onSucceed(file.absolutePath)
            } catch (e: Exception) {
                // Any exception, a failed write included, reports -1 instead of an HTTP code.
                listener.onFailure(-1)
            }
        }
    }

    companion object {
        private val downloader = FileDownloader()

        fun getInstance() = downloader
    }
}
