package rs.lib.mp.file

import rs.lib.mp.RsError
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.Task
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Brings one remote file into the target folder for its FileDownloadTask, which sets the url and
 * the folder. The result file is named by the url's last path segment. When isCached() tells the
 * file is not needed, nothing is downloaded; otherwise the file is downloaded as the result file
 * and onDownloaded() handles it, ending the task with errorFinish when it cannot use it.
 */
open class FileLoadTask : Task() {
    internal lateinit var url: String
    internal lateinit var target: LocalFile
    private var resultFile: LocalFile? = null

    fun targetDir(): LocalFile = target

    /** A second folder the file may already be in, or null. */
    open fun fallbackDir(): LocalFile? = null

    fun getResultFile(): LocalFile? = resultFile

    /** By default the file is cached when the result file is in the target folder. */
    open fun isCached(): Boolean = checkNotNull(resultFile).exists()

    open fun onDownloaded() {
    }

    override fun doStart() {
        // The query is dropped first: ".../a/tree.zip?v=2" gives "tree.zip".
        val file = LocalFile(target.path(), url.substringBefore('?').substringAfterLast('/'))
        // resultFile is set before isCached, which reads it by default.
        resultFile = file
        // An override returning true skips the download and onDownloaded, and the task ends with
        // done().
        if (!isCached()) {
            val error = download(file)
            if (error != null) {
                // The return skips done(), so the task finishes only once.
                errorFinish(error)
                return
            }
            onDownloaded()
        }
        done()
    }

    /** Writes the body of a GET of url to file; returns the error, or null on success. */
    private fun download(file: LocalFile): RsError? {
        val dir = File(target.path())
        // An existing folder is kept; otherwise it is created with its parents.
        if (!dir.isDirectory && !dir.mkdirs()) return RsError("error", "Folder not created", dir.path)
        // Bytes go to a .part file and are renamed into place, so the default isCached never sees
        // a partly written result file.
        val part = File(file.path() + ".part")
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            // readTimeout bounds each wait for data, not the whole transfer, and each limit is 20
            // s.
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val code = connection.responseCode
            // Only 200 counts; every other code ends as HttpError.
            if (code != HttpURLConnection.HTTP_OK) return HttpError(code, "Download error", "url=$url")
            connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
            // renameTo reports failure by returning false, not by throwing.
            if (!part.renameTo(File(file.path()))) return RsError("error", "Download error", "rename failed, file=$file")
        } catch (e: IOException) {
            // Timeouts arrive here as SocketTimeoutException, an IOException.
            part.delete()
            return RsError("error", "Download error", "url=$url, $e")
        } finally {
            // This runs on every return path, including the error returns inside try.
            connection?.disconnect()
        }
        return null
    }

    /**
     * The check avoids UninitializedPropertyAccessException before FileDownloadTask has set url.
     */
    override fun toString(): String = "${super.toString()}, url=${if (::url.isInitialized) url else null}"

    companion object {
        private const val TIMEOUT_MS = 20000
    }
}
