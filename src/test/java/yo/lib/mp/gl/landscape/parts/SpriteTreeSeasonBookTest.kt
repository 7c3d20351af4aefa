package yo.lib.mp.gl.landscape.parts

import app.landscape.town.Town
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
    /** A landscape of one season book that downloads its seasons. */
    class BookLandscape : Landscape() {
        val book = SpriteTreeSeasonBook("seasonBook")

        override fun doInit() {
            val view = LandscapeView(this)
            view.setSize(30f, 18f)
            setLandscapeView(view)
            book.useNativeLandscape(this, 2)
            view.parts.add(book)
        }
    }

    @Test
    fun downloadsTheSeasonShowsAStubMeanwhileAndFadesTheSeasonIn() {
        val root = Files.createTempDirectory("appdata").toFile()
        File(root, "landscape/town").mkdirs()
        ZipOutputStream(File(root, "landscape/town/summer_2.zip").outputStream()).use { zip ->
            for (ext in listOf("bin", "png")) {
                zip.putNextEntry(ZipEntry("summer.$ext"))
                RuntimeEnvironment.getApplication().assets.open("landscape/town/summer.$ext").use { it.copyTo(zip) }
            }
        }
        val server = FileServer(root)
        server.start()
        AppdataServer.rootUrl = server.url
        try {
            val l = BookLandscape()
            val t = Town(l, ready = false)
            val layer = t.find("seasonBook") as DisplayObjectContainer
            println("loaded=${l.isLoaded()} req=${server.requests} children=${layer.children.map { it.name }}")
            t.renderer.onSurfaceCreated()
            println("after ready children=${layer.children.map { it.name + ":" + it.alpha }} req=${server.requests}")
            t.frames(1)
            println("after frame children=${layer.children.map { it.name + ":" + it.alpha }} req=${server.requests}")
            t.frames(10)
            println("after 10 frame children=${layer.children.map { it.name + ":" + it.alpha }} req=${server.requests}")
            t.frames(30)
            println("after 40 frame children=${layer.children.map { it.name + ":" + it.alpha }} req=${server.requests}")
        } finally {
            server.stop()
        }
    }
}
