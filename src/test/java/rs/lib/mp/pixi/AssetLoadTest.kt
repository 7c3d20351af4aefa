/*
 * Loads texture atlases and sprite trees from assets, from the app's cache and files directories,
 * and from a local file server set as the appdata root. Each instance starts its own server in a
 * temporary directory and stops it after the case, and zip writes archives into that server's
 * directory. The checks cover early atlas delivery, size variants and limits, failure and
 * cancellation, cached against downloaded trees with retry, and purging of older extracted
 * versions.
 */
package rs.lib.mp.pixi

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import rendering.WallpaperRenderer
import resource.PathLocator
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.Task
import server.FileServer
import yo.lib.mp.model.appdata.AppdataServer
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AssetLoadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val renderer = WallpaperRenderer().apply { onSurfaceCreated(); resize(200, 100) }
    private val root = Files.createTempDirectory("srv").toFile()
    /**
     * AppdataServer.rootUrl is global, so each instance points it at its own server.
     */
    private val server = FileServer(root).apply { start(); AppdataServer.rootUrl = url }

    @After
    fun stop() = server.stop()

    private fun <T : Task> run(task: T): T = task.also { it.start(); ShadowLooper.idleMainLooper() }

    private fun asset(path: String) = app.assets.open(path).readBytes()

    /** A zip on the server at path holding the given entries. */
    private fun zip(path: String, vararg entries: Pair<String, ByteArray>) {
        val file = File(root, path).apply { parentFile.mkdirs() }
        ZipOutputStream(file.outputStream()).use { z ->
            entries.forEach { z.putNextEntry(ZipEntry(it.first)); z.write(it.second); z.closeEntry() }
        }
    }

    /**
     * Entry names need not match the tree's name: the downloads for summer and for tree both
     * accept these entries.
     */
    private val summer get() = arrayOf("tree.bin" to asset("landscape/town/summer.bin"), "tree.png" to asset("landscape/town/summer.png"))

    @Test
    fun atlasesLoadByPathVariantAndLocator() {
        val byPath = TextureAtlasLoadTask(renderer, "landscape/sky/sky", 2)
        // Only started here; the looper is not drained yet.
        byPath.start()
        // Before the GL step has run, both loads are done and the atlas is already delivered.
        var early: TextureAtlas? = null
        byPath.requestAtlas(object : TextureAtlasLoadTask.TextureAtlasCallback {
            override fun onAtlasReady(atlas: TextureAtlas?) { early = atlas }
        })
        assertNotNull(early!!.findTextureRegion("a1"))
        // Draining runs the step that makes the texture; after it, the width is known and the path
        // is the one given, with no number added.
        ShadowLooper.idleMainLooper()
        assertTrue(byPath.isSuccess)
        assertEquals(128, byPath.atlas.texture.width())
        assertEquals("landscape/sky/sky", byPath.atlas.texture.path)

        // Variant 4 with maxSize 64 gives a 32x64 texture.
        val ui = TextureAtlasLoadTask(renderer, "ui", 2).apply { variant = 4; maxSize = 64 }
        run(ui)
        assertEquals(4, ui.atlas.texture.variant)
        assertEquals(32, ui.atlas.texture.width())
        assertEquals(64, ui.atlas.texture.height())
        assertNotNull(ui.atlas.findTextureRegion("round-rect"))

        // Explicit image and data locators replace the base path.
        val byLocator = run(TextureAtlasLoadTask(renderer, PathLocator("landscape/atlas/atlas_2.png"), PathLocator("landscape/atlas/atlas_2.bin"), 1))
        assertEquals(24, byLocator.atlas.texture.width())
        assertNotNull(byLocator.atlas.findTextureRegion("square"))

        val missing = run(TextureAtlasLoadTask(renderer, "landscape/sky/none", 2))
        assertNotNull(missing.error)

        // On a disposed renderer the task is cancelled before it loads and can still be disposed.
        val late = run(TextureAtlasLoadTask(WallpaperRenderer().apply { onSurfaceCreated(); dispose() }, "landscape/sky/sky", 2))
        assertTrue(late.isCancelled)
        late.dispose()
    }

    @Test
    fun spriteTreeLoadsFromDiskAndFreesItsTextureOnFailure() {
        val task = run(SpriteTreeDiskLoadTask(renderer, "assets://landscape/town/summer", 4))
        val tree = task.spriteTree!!
        assertNotNull(tree.requireDob("crow"))
        assertNotNull(tree.getRoot()!!.getChildByNameOrNull("far"))

        val memory = renderer.stats.getMemoryUsage()
        // The failed load frees any texture it made, so memory usage is unchanged.
        val bad = run(SpriteTreeDiskLoadTask(renderer, "landscape/town/none", 4))
        assertFalse(bad.isSuccess)
        assertNull(bad.spriteTree)
        assertEquals(memory, renderer.stats.getMemoryUsage())
    }

    @Test
    fun spriteTreeDownloadFallsBackToCacheAndRetries() {
        // Name, version, server folder and local subfolder; on the server the version follows the
        // name, as in summer_4.zip.
        fun download(version: Int) =
            SpriteTreeDownloadTask(renderer, "summer", version, AppdataServer.LANDSCAPE_ROOT_URL + "/town", "appdata/landscape/town")
        val cache = File(app.cacheDir, "appdata/landscape/town").apply { mkdirs() }
        File(cache, "summer.bin").writeBytes(asset("landscape/town/summer.bin"))
        File(cache, "summer.png").writeBytes(asset("landscape/town/summer.png"))
        // The version file marks the cached pair as version 3.
        File(cache, "summer.version").writeText("3")
        val cached = run(download(3))
        assertNotNull(cached.spriteTree!!.requireDob("crow"))
        // A matching cached version is served without any request.
        assertTrue(server.requests.isEmpty())

        // Version 4 is neither cached nor on the server yet: the load fails and can be retried.
        val task = run(download(4))
        assertNotNull(task.error)
        zip("landscape/town/summer_4.zip", *summer)
        // The same task is retried once the archive exists.
        task.retry(true)
        ShadowLooper.idleMainLooper()
        assertTrue(task.isSuccess)
        assertNotNull(task.spriteTree!!.requireDob("crow"))
        // Two requests: the failed attempt and the retry.
        assertEquals(List(2) { "/landscape/town/summer_4.zip" }, server.requests)
        // The new version is recorded under filesDir, not under the cache.
        assertEquals("4", File(app.filesDir, "appdata/landscape/town/summer.version").readText())
    }

    @Test
    fun spriteTreeDownload2ExtractsAndPurgesOldVersions() {
        val dir = File(app.filesDir, "trees").apply { mkdirs() }
        // The tree_2 files are an older version; notes.txt and treetop_1.bin only share a prefix.
        listOf("tree_2.bin", "tree_2.png", "notes.txt", "treetop_1.bin").forEach { File(dir, it).writeText("x") }
        zip("tree_3.zip", *summer)
        fun download(version: Int) = run(SpriteTreeDownloadTask2("tree", version, "${AppdataServer.rootUrl}/tree_$version.zip", LocalFile(dir.path)))
        assertTrue(download(3).isSuccess)
        // The entries are extracted under the names tree_3, and only the tree_2 files are removed.
        assertEquals(listOf("notes.txt", "tree_3.bin", "tree_3.png", "treetop_1.bin"), dir.list()!!.sorted())
        assertTrue(download(3).isSuccess)
        // The second download of version 3 finds its files and makes no request.
        assertEquals(1, server.requests.size)

        // Two images in one archive: the download fails and leaves nothing of it behind.
        zip("tree_4.zip", "a.png" to ByteArray(4), "b.png" to ByteArray(4))
        assertNotNull(download(4).error)
        assertEquals(listOf("notes.txt", "tree_3.bin", "tree_3.png", "treetop_1.bin"), dir.list()!!.sorted())
    }
}
