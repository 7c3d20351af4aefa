/*
 * Asks a local file server for a file it does not have and checks that the download fails with an
 * HTTP error carrying the status code.
 */
package rs.lib.mp.net

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileLoadTask
import rs.lib.mp.file.LocalFile
import server.FileServer

@RunWith(RobolectricTestRunner::class)
class HttpErrorTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun missingServerFileEndsTheDownloadWithItsStatus() {
        val server = FileServer(folder.newFolder("server"))
        server.start()
        try {
            val dir = LocalFile(folder.newFolder("cache").path)
            // The last argument supplies the FileLoadTask for the downloaded file.
            val task = FileDownloadTask("${server.url}/none.png", dir) { FileLoadTask() }
            // No looper draining happens: the error is read straight after start.
            task.start()
            val error = task.error as HttpError
            assertEquals("httpError", error.id)
            assertEquals(404, error.statusCode)
        } finally {
            server.stop()
        }
    }
}
