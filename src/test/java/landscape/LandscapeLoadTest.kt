/*
 * Loads the landscape's textures and atlases through a renderer with a 200x100 surface, then
 * checks what each load yields and what it frees. Each task is started and the main looper
 * drained, so its posted steps finish before anything is asserted. The shared set is released
 * together with the renderer. An appdata texture is fetched from a local file server, with a retry
 * and a reload. The atlas load picks its level from the screen density.
 */
package landscape

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import rendering.WallpaperRenderer
import rs.lib.mp.task.Task
import server.FileServer
import yo.lib.mp.model.appdata.AppdataServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LandscapeLoadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val renderer = WallpaperRenderer().apply { onSurfaceCreated(); resize(200, 100) }

    /**
     * Starting a task can leave steps posted to the main looper; draining it lets the task reach
     * its end state before the caller asserts.
     */
    private fun <T : Task> run(task: T): T = task.also { it.start(); ShadowLooper.idleMainLooper() }

    @Test
    fun sharedTexturesLoadTogetherAndGoWithTheStage() {
        val textures = (renderer.stage as WeatherStage).landscapeTextures
        // One task loads the whole shared set, and its success is what makes the sky atlas, sprite
        // trees and overcast texture below available.
        assertTrue(run(textures.repoTask).isSuccess)
        assertNotNull(textures.skyAtlasTask.atlas.findTextureRegion("a1"))
        assertNotNull(textures.landscapeShareTask.spriteTree)
        assertNotNull(textures.aircraftsTask.spriteTree)
        val overcast = textures.overcastTextureTask.requireTexture()
        assertTrue(overcast.isLoaded)
        // Releasing the renderer disposes the textures it handed out, so memory usage falls back
        // to zero.
        renderer.release()
        assertTrue(overcast.isDisposed)
        assertTrue(textures.skyAtlasTask.atlas.texture.isDisposed)
        assertEquals(0L, renderer.stats.getMemoryUsage())
    }

    @Test
    fun appdataTextureDownloadsDecodesRetriesAndReloads() {
        val root = Files.createTempDirectory("srv").toFile()
        val server = FileServer(root).apply { start() }
        AppdataServer.rootUrl = server.url
        try {
            // The server directory is still empty, so this first attempt ends with an error; the
            // file it asks for is the path with the version 3 added before the extension, as the
            // file written below shows.
            val task = run(AppdataTextureTask(renderer, "landscape/town/sky.png", 3))
            assertNotNull(task.error)
            File(root, "landscape/town").mkdirs()
            File(root, "landscape/town/sky_3.png").writeBytes(app.assets.open("landscape/sky/sky.png").readBytes())
            // The same task object is retried once the file exists; no new task is started.
            task.retry(false)
            ShadowLooper.idleMainLooper()
            assertTrue(task.isSuccess)
            val texture = task.requireTexture()
            assertEquals(128, texture.width())

            // Its reload factory loads the same texture again, downloading the file once more
            // when the local copy is gone.
            val local = File(app.filesDir, "appdata/landscape/town/sky_3.png")
            assertTrue(local.delete())
            val reload = run(texture.getReloadFactory()!!.create())
            assertTrue(reload.isSuccess)
            assertSame(texture, reload.texture)
            assertTrue(local.exists())
            // Three requests for one file: the failed first attempt, the retry, and the reload
            // after the local copy was deleted.
            assertEquals(List(3) { "/landscape/town/sky_3.png" }, server.requests)
        } finally {
            server.stop()
        }
    }

    @Test
    fun atlasLoadsForTheDisplayLevel() {
        val task = run(AtlasLoadTask(renderer))
        // At the default density the task picks atlas level 1, whose texture is 16 px wide.
        assertEquals(1, task.atlasLevel)
        assertEquals(16, task.atlasTexture!!.texture.width())

        // Cancelling the atlas load cancels the level task rather than failing it.
        val cancelled = AtlasLoadTask(renderer)
        cancelled.start()
        // Cancelled right after start, before the looper has run the load.
        cancelled.atlasTask.cancel()
        assertTrue(cancelled.isCancelled)
        assertFalse(cancelled.isSuccess)
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    fun levelFiveUsesTheLevelFourAtlasScaledUp() {
        val task = run(AtlasLoadTask(renderer))
        // At xxxhdpi the level is 4, and the texture is 48 px wide with a scale of 4/3, instead of
        // a level 5 atlas.
        assertEquals(4, task.atlasLevel)
        val texture = task.atlasTexture!!.texture
        assertEquals(48, texture.width())
        assertEquals(4f / 3f, texture.scale, 1e-4f)
    }
}
