/*
 * Serves appdata from a temporary directory through a local FileServer and builds a landscape with
 * one SpriteTreeSeasonBook. When the season zip exists, the book downloads it once and shows
 * "summer". After the surface is created it shows a stub, then fades the season in over the stub
 * before dropping the stub. When the zip is missing, the landscape still loads and the stub stays.
 */
package yo.lib.mp.gl.landscape.parts

import app.landscape.town.Town
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.DisplayObjectContainer
import server.FileServer
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.appdata.AppdataServer
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SpriteTreeSeasonBookTest {
    /** A landscape of one season book that downloads version [version] of its seasons. */
    class BookLandscape(private val version: Int) : Landscape() {
        override fun doInit() {
            val view = LandscapeView(this)
            view.setSize(30f, 18f)
            setLandscapeView(view)
            val book = SpriteTreeSeasonBook("seasonBook")
            // The version given here is the one in the requested file name, summer_<version>.zip.
            book.useNativeLandscape(this, version)
            view.parts.add(book)
        }
    }

    /** Serves the town's summer zip of the given version (none for null) built from the placeholder assets. */
    private fun serve(version: Int?, test: (FileServer) -> Unit) {
        // A fresh temporary directory per call, so no test sees another's files.
        val root = Files.createTempDirectory("appdata").toFile()
        File(root, "landscape/town").mkdirs()
        // The zip holds summer.bin and summer.png copied from the app's assets; a null version
        // writes no zip, so the request fails.
        if (version != null) ZipOutputStream(File(root, "landscape/town/summer_$version.zip").outputStream()).use { zip ->
            for (ext in listOf("bin", "png")) {
                zip.putNextEntry(ZipEntry("summer.$ext"))
                RuntimeEnvironment.getApplication().assets.open("landscape/town/summer.$ext").use { it.copyTo(zip) }
            }
        }
        val server = FileServer(root)
        server.start()
        // AppdataServer points at the local server before the landscape is built, so the download
        // goes there.
        AppdataServer.rootUrl = server.url
        try {
            test(server)
        } finally {
            server.stop()
        }
    }

    /**
     * Child names of the book's container, in display order.
     */
    private fun names(t: Town) = (t.find("seasonBook") as DisplayObjectContainer).children.map { it.name }

    @Test
    fun downloadsTheSeasonShowsAStubThenFadesItIn() = serve(2) { server ->
        val t = Town(BookLandscape(2), ready = false)
        assertTrue(t.landscape.isLoaded())
        assertEquals(listOf("/landscape/town/summer_2.zip"), server.requests)
        assertEquals(listOf("summer"), names(t))
        t.renderer.onSurfaceCreated()
        // Creating the surface swaps the shown season for the stub.
        assertEquals(listOf("landscapeStub"), names(t))
        t.frames(10)
        assertEquals(listOf("landscapeStub", "summer"), names(t))
        // After 10 frames the fade is partway, about 0.35 give or take 0.1.
        assertEquals(0.35f, t.find("summer")!!.alpha, 0.1f)
        t.frames(30)
        assertEquals(listOf("summer"), names(t))
        assertEquals(1f, t.find("summer")!!.alpha, 0f)
        // Creating the surface did not start a second download.
        assertEquals(1, server.requests.size)
    }

    @Test
    fun aFailedDownloadLeavesTheStub() = serve(null) { server ->
        val t = Town(BookLandscape(3))
        // The landscape counts as loaded even though the download failed.
        assertTrue(t.landscape.isLoaded())
        assertEquals(listOf("/landscape/town/summer_3.zip"), server.requests)
        assertEquals(listOf("landscapeStub"), names(t))
    }
}
