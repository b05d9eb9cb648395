/*
 * Callbacks from FileDownloader, all called on its IO thread.
 */
package download

interface DownloadListener {
    fun onProgress(downloadBytes: Long, totalBytes: Long, progress: Long, done: Boolean)

    fun onSucceed(path: String)

    fun onFailure(responseCode: Int)
}
