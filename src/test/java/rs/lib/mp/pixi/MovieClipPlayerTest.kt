/*
 * Drives sprite animations off the main looper clock. A movie clip player steps an animated sprite
 * through its frames, and a slide controller moves a sprite into a box and out of it. idle
 * advances the clock by the given time, and the slide case also draws a frame after each step.
 */
package rs.lib.mp.pixi

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rendering.WallpaperRenderer
import rs.lib.mp.gl.display.Box
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class MovieClipPlayerTest {
    private val renderer = WallpaperRenderer().apply { onSurfaceCreated(); resize(300, 200) }
    private val tex = PixiTexture(null, 64, 16, 4, 0, 0)
    /**
     * Four 16x16 regions side by side in one 64x16 texture.
     */
    private val frames = Array(4) { TextureRegion(tex, Rect(it * 16, 0, 16, 16)) }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, MILLISECONDS)

    @Test
    fun playerStepsTheClipOnItsTimerWrapsPausesAndStopsOnDispose() {
        val clip = AnimatedTextureSprite(frames)
        renderer.stage.addChild(clip)
        val player = MovieClipPlayer(clip)
        // At 10 fps the clip advances one frame every 100 ms.
        player.setFps(10)
        var finished = 0
        player.listener = object : MovieClipPlayer.MovieClipPlayerListener {
            override fun onFinished(clipPlayer: MovieClipPlayer) { finished++ }
        }
        idle(100)
        assertSame(frames[1], clip.texture)
        // By 300 ms the clip is on its last frame; without wrap it stops there, reports finished
        // once and stays put.
        idle(200)
        assertEquals(3, clip.frameIndex)
        assertEquals(1, finished)
        idle(1000)
        assertEquals(3, clip.frameIndex)
        val clip2 = AnimatedTextureSprite(frames)
        renderer.stage.addChild(clip2)
        val player2 = MovieClipPlayer(clip2).apply { setFps(10); setStartFrame(2); wrap = true }
        // frames 3 and 4, then past the end frame it wraps to the frame after the start frame
        idle(300)
        assertEquals(2, clip2.frameIndex)
        // Playing backwards, one tick steps from 2 to 1.
        player2.isForward = false
        idle(100)
        assertEquals(1, clip2.frameIndex)
        // While paused, the frame holds through 500 ms; one tick after resuming leaves it at 2.
        player2.setPaused(true)
        idle(500)
        assertEquals(1, clip2.frameIndex)
        player2.setPaused(false)
        idle(100)
        assertEquals(2, clip2.frameIndex)
        // Disposing the player disposes its clip and stops the timer, so the frame no longer
        // changes.
        player2.dispose()
        assertTrue(clip2.isDisposed)
        idle(1000)
        assertEquals(2, clip2.frameIndex)
    }

    @Test
    fun slideControllerSlidesInFromTheNearestEdgeAndOutToIt() {
        val box = Box().apply { setSize(300f, 200f) }
        // A 16x16 sprite at (20, 90) inside the 300x200 box.
        val dob = Sprite(frames[0]).apply { x = 20f; y = 90f }
        renderer.stage.addChild(dob)
        // A controller that never slid can be disposed.
        DobSlideController(dob).dispose()
        val slide = DobSlideController(dob)
        slide.box = box
        var finished = 0
        slide.finishedEvent.subscribe { finished++ }
        slide.slideIntoView()
        // the left edge is nearest: it starts just off the left edge
        assertEquals(-36f, dob.x, 0f)
        assertTrue(slide.isAnimating)
        // 24 steps of 20 ms, 480 ms in all, bring it back to where it was and end the animation.
        repeat(24) { idle(20); renderer.drawFrame() }
        assertEquals(20f, dob.x, 0f)
        assertEquals(90f, dob.y, 0f)
        assertFalse(slide.isAnimating)
        assertEquals(1, finished)
        // near the bottom edge it slides out downwards and hides at the end
        dob.x = 120f
        dob.y = 180f
        // At (120, 180) the edges are 120 left, 180 right, 180 top and 20 bottom away, so the
        // bottom is nearest.
        slide.mode = 2
        slide.slideIntoView()
        repeat(10) { idle(20); renderer.drawFrame() }
        // After 200 ms it is part way down and still visible.
        assertTrue(dob.y in 181f..199f)
        assertTrue(dob.isVisible)
        repeat(14) { idle(20); renderer.drawFrame() }
        // It ends at y 200, the box's bottom edge.
        assertEquals(200f, dob.y, 0f)
        assertFalse(dob.isVisible)
        assertEquals(2, finished)
        // off stage it finishes at once
        renderer.stage.removeChild(dob)
        slide.slideIntoView()
        assertEquals(3, finished)
    }
}
