package yo.wallpaper

import android.graphics.PixelFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    @Test
    fun engineShowsTheTownLandscapeAndReleasesTheRenderer() {
        val service = Robolectric.buildService(Wallpaper::class.java).create().get()
        val engine = service.onCreateEngine() as Wallpaper.Engine
        val holder = TestSurfaceHolder(720, 1280)
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280)
        engine.onVisibilityChanged(true)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val screen = engine.screenManager!!.screen
        assertEquals(720, engine.renderer.stage.width)
        assertTrue(screen.landscapeController.host.landscape.isLoaded())
        engine.onDestroy()
        assertTrue(engine.renderer.disposed)
    }
}
