/*
 * Drives the live wallpaper engine in Robolectric through the same callbacks Android would send,
 * and checks what the screen and landscape do in response. start() builds the service and engine,
 * gives it a fake surface, makes it visible and runs the main looper until loading is done. The
 * helper methods then feed scroll offsets and taps and run the looper briefly before the test
 * reads the result. tearDown() resets the shared Device settings that the tests change.
 */
package yo.wallpaper

import android.content.Intent
import android.graphics.PixelFormat
import android.os.SystemClock
import android.view.MotionEvent
import app.wallpaper.PhoneWallpaperScreen
import app.wallpaper.TabletWallpaperScreen
import device.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.event.EventBase
import rs.lib.mp.pixi.ColorQuad
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private lateinit var engine: Wallpaper.Engine
    /**
     * These getters are read again on each use, so they follow the current engine; start() must
     * run first, because engine is lateinit.
     */
    private val screen get() = engine.screenManager!!.screen
    private val view get() = screen.landscapeController.host.landscape.landscapeView

    @After
    fun tearDown() {
        // Device settings outlive a test, so they are reset here so the next test does not start
        // in full screen or with parallax off.
        Device.fullScreen = false
        Device.parallax.setEnabled(true)
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun start(w: Int, h: Int) {
        // Calls follow the engine lifecycle order: create, surface created, surface size, then
        // visible.
        val service = Robolectric.buildService(Wallpaper::class.java).create().get()
        engine = service.onCreateEngine() as Wallpaper.Engine
        val holder = TestSurfaceHolder(w, h)
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, w, h)
        engine.onVisibilityChanged(true)
        // Runs the fake main-looper clock 2000 ms ahead. The loading asserts below fail if loading
        // needs more time than that.
        idle(2000)
        // The wait screen is shown until the landscape has loaded.
        assertFalse(engine.screenManager!!.waitScreenController.isRunning)
        assertNull(engine.renderer.stage.getChildByNameOrNull("waitScreen"))
        assertTrue(view.landscape.isLoaded())
        assertEquals(w.toFloat(), screen.width)
        assertEquals(h.toFloat(), screen.height)
    }

    private fun viewX(offset: Float): Float {
        // The step of 0.5 gives three pages (0, 0.5, 1). The looper runs 20 ms so the view has
        // moved before x is read.
        engine.onOffsetsChanged(offset, 0f, 0.5f, 0f, 0, 0)
        idle(20)
        return view.x
    }

    private fun tap() {
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one time at the centre of a 720x1280 surface, so the pair is an
            // immediate tap.
            engine.onTouchEvent(MotionEvent.obtain(t, t, action, 360f, 640f, 0))
        }
        idle(20)
    }

    @Test
    fun phoneEngineShowsTheTownLandscapeAndReleasesTheRenderer() {
        Device.parallax.setEnabled(false)
        start(720, 1280)
        assertTrue(screen is PhoneWallpaperScreen)
        assertFalse(screen.context.getFlag())
        // Phones scroll by the offset alone.
        val right = viewX(1f)
        assertTrue(right < 0f)
        // x is linear in the offset. For example, if offset 1 gives -300, then offset 0.5 gives
        // -150 and offset 0 gives 0.
        assertEquals(right / 2f, viewX(0.5f), 0.01f)
        assertEquals(0f, viewX(0f), 0.01f)

        // The dark glass follows the sun's elevation.
        val root = screen.landscapeController.host.parent!!
        val glass = root.getChildByNameOrNull("darkGlass") as ColorQuad
        val moment = YoModel.momentModel.moment
        moment.setTimeMs(1_718_712_000_000L) // noon
        // Alpha is read without running the looper, so the glass must update at once when the time
        // is set.
        assertEquals(1f, glass.alpha, 0.001f)
        moment.setTimeMs(1_718_755_200_000L) // midnight
        assertEquals(0f, glass.alpha, 0.001f)
        // Returns the moment to live time, so the later steps do not run at a fixed hour.
        moment.setLive()

        // A tap opens the panel, which pushes the landscape up; the next tap tweens it back.
        tap()
        idle(300)
        // The panel height is measured as how far the root was pushed up.
        val panelH = -root.y
        assertEquals(512f, panelH, 0.01f)
        tap()
        idle(100)
        // Partway through the closing tween, root is between the two positions, which shows it
        // animates rather than jumps.
        assertTrue(root.y > -panelH && root.y < 0f)
        idle(300)
        assertEquals(0f, root.y, 0.01f)

        // The landscape plays while the wallpaper is shown.
        assertTrue(view.landscape.isPlay())
        engine.onVisibilityChanged(false)
        idle(20)
        assertFalse(view.landscape.isPlay())

        screen.landscapeController.onChange.dispatch(EventBase("change"))
        idle(20)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AlarmListActivity::class.java.name, intent.component!!.className)
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as this service.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        engine.onDestroy()
        assertTrue(engine.renderer.disposed)
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun tabletScrollsFromItsPivotAndFullScreenPinsIt() {
        start(800, 1280)
        assertTrue(screen is TabletWallpaperScreen)
        assertTrue(screen.context.getFlag())
        val right = viewX(1f)
        assertTrue(right < 0f)
        // With right = -300, offset 0 gives -150. In full screen, offset 1 also gives -150, so x
        // stays pinned there.
        assertEquals(right / 2f, viewX(0f), 0.01f)
        Device.fullScreen = true
        assertEquals(right / 2f, viewX(1f), 0.01f)
        // The screen follows the surface when it turns.
        engine.onSurfaceChanged(TestSurfaceHolder(1280, 800), PixelFormat.RGBA_8888, 1280, 800)
        idle(20)
        assertEquals(1280f, screen.width)
        assertEquals(800f, screen.height)
        engine.onDestroy()
    }
}
