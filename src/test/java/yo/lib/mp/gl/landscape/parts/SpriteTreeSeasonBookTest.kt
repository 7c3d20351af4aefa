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
            book.useNativeLandscape(this, version)
            view.parts.add(book)
        }
    }

    /** Serves the town's season zips of the given version built from the placeholder assets. */
    private fun serve(version: Int?, test: (FileServer) -> Unit) {
        val root = Files.createTempDirectory("appdata").toFile()
        File(root, "landscape/town").mkdirs()
        for (season in listOf("summer", "winter")) {
            if (version == null) break
            ZipOutputStream(File(root, "landscape/town/${season}_$version.zip").outputStream()).use { zip ->
                for (ext in listOf("bin", "png")) {
                    zip.putNextEntry(ZipEntry("$season.$ext"))
                    RuntimeEnvironment.getApplication().assets.open("landscape/town/$season.$ext").use { it.copyTo(zip) }
                }
            }
        }
        val server = FileServer(root)
        server.start()
        AppdataServer.rootUrl = server.url
        try {
            test(server)
        } finally {
            server.stop()
        }
    }

    private fun names(t: Town) = (t.find("seasonBook") as DisplayObjectContainer).children.map { it.name }

    @Test
    fun downloadsTheSeasonShowsAStubThenFadesItInAndFollowsTheSeason() = serve(2) { server ->
        val t = Town(BookLandscape(2), ready = false)
        assertTrue(t.landscape.isLoaded())
        assertEquals(listOf("/landscape/town/summer_2.zip"), server.requests)
        assertEquals(listOf("summer"), names(t))
        t.renderer.onSurfaceCreated()
        assertEquals(listOf("landscapeStub"), names(t))
        t.frames(10)
        assertEquals(listOf("landscapeStub", "summer"), names(t))
        assertEquals(0.35f, t.find("summer")!!.alpha, 0.1f)
        t.frames(30)
        assertEquals(listOf("summer"), names(t))
        assertEquals(1f, t.find("summer")!!.alpha, 0f)
        assertEquals(1, server.requests.size)

        t.model.moment.setTimeMs(Town.JULY_NOON - 170 * 24 * Town.HOUR)
        t.frames(5)
        assertEquals(listOf("winter"), names(t))
        assertEquals("/landscape/town/winter_2.zip", server.requests.last())
    }

    @Test
    fun aFailedDownloadLeavesTheStub() = serve(null) { server ->
        val t = Town(BookLandscape(3))
        assertTrue(t.landscape.isLoaded())
        assertEquals(listOf("/landscape/town/summer_3.zip"), server.requests)
        assertEquals(listOf("landscapeStub"), names(t))
    }
}
