package rs.lib.mp.pixi

import gl.Gl
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rendering.WallpaperRenderer
import rs.lib.mp.event.DeltaEvent
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class RendererTest {
    private fun renderer(w: Int, h: Int) = WallpaperRenderer().apply { onSurfaceCreated(); resize(w, h) }

    /**
     * Advances the looper clock by ms, then draws one frame.
     */
    private fun frame(r: WallpaperRenderer, ms: Long = 20) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS)
        r.drawFrame()
    }

    @Test
    fun resizeSetsProjectionStageSizeAndOrientation() {
        val r = WallpaperRenderer().apply { onSurfaceCreated() }
        var resizes = 0
        var changes = 0
        r.renderEvent.subscribe { resizes++ }
        r.stage.changeEvent.subscribe { changes++ }
        r.resize(800, 600)
        val m = r.projectionMatrix
        // pixel (800, 0) is clip (1, 1), pixel (0, 600) is clip (-1, -1)
        assertEquals(1f, 800 * m[0] + m[12], 1e-5f)
        assertEquals(-1f, 600 * m[5] + m[13], 1e-5f)
        // An m[13] of 1 puts pixel y 0 at the top of clip space.
        assertEquals(1f, m[13], 0f)
        assertEquals(800, r.stage.width)
        assertEquals(600, r.stage.height)
        // 800 by 600 gives orientation 2, and 600 by 600 counts as portrait with orientation 1.
        assertEquals(2, r.stage.orientation)
        assertArrayEquals(intArrayOf(0, 0, 800, 600), Gl.viewport)
        // Resizing to the same size fires no further render event.
        r.resize(800, 600)
        assertEquals(1, resizes)
        r.resize(600, 600)
        assertEquals(2, resizes)
        assertEquals(2, changes)
        assertTrue(r.stage.isPortrait)
        assertEquals(1, r.stage.orientation)
    }

    @Test
    fun frameLoopRunsTasksThenDeferredTasksTicksTheClockAndCountsFps() {
        val r = renderer(100, 100)
        val dob = DisplayObject()
        r.stage.addChild(dob)
        val log = ArrayList<String>()
        r.frameClock.tickEvent.subscribe { log.add("tick ${(it as DeltaEvent).delta}") }
        // A task posted from inside a task waits for the following frame.
        r.postTask { log.add("task"); r.postTask { log.add("nested") } }
        // The deferred task sees x = 7, set after the first frame, in the world transform, so
        // transforms are updated before it runs.
        r.postDeferredTask { log.add("deferred x=${dob.worldTransform[2]}") }
        r.drawFrame()
        dob.x = 7f
        frame(r)
        frame(r)
        assertEquals(listOf("tick 0", "task", "deferred x=7.0", "tick 20", "nested", "tick 20"), log)
        // 100 frames of 20 ms after the first make 2000 ms, hence 50 fps.
        repeat(98) { frame(r) }
        // 100 frames of 20 ms after the first
        assertEquals(50, r.fps)
    }

    @Test
    fun pausedRendererSkipsFramesAfterItsTimerUntilSkippingIsClearedOrItRunsAgain() {
        val r = renderer(100, 100)
        var frames = 0
        var ticks = 0
        var ran = false
        r.frameEvent.subscribe { frames++ }
        r.frameClock.tickEvent.subscribe { ticks++ }
        r.setRunning(false)
        r.drawFrame()
        // After 2 s not running, frames still fire frameEvent, but the clock does not tick and
        // posted tasks wait.
        frame(r, 2000)
        r.postTask { ran = true }
        ticks = 0
        frames = 0
        frame(r)
        frame(r)
        assertEquals(2, frames)
        assertEquals(0, ticks)
        assertFalse(ran)
        // Clearing frame skipping lets the clock tick and the pending task run.
        r.setFrameSkipping(false)
        frame(r)
        frame(r)
        assertTrue(ran)
        assertEquals(2, ticks)
        frame(r, 2000)
        assertEquals(3, frames)
        r.setRunning(true)
        frame(r, 3000)
        frame(r)
        assertEquals(3, frames)
        assertEquals(4, ticks)
    }

    @Test
    fun backgroundColourClearsTheScreen() {
        val r = renderer(100, 100)
        // ARGB 0x803366FF: the RGB becomes 0.2, 0.4, 1, and the clear alpha is 1 whatever the
        // alpha byte is.
        r.stage.setBackgroundColor(0x803366FF.toInt())
        r.drawFrame()
        assertArrayEquals(floatArrayOf(0.2f, 0.4f, 1f, 1f), Gl.clearColor, 1e-6f)
    }

    @Test
    fun screenTextureSpriteRendersItsContentIntoATextureOfScaledScreenSize() {
        val r = renderer(200, 100)
        val sprite = ScreenTextureSprite()
        // At scale 0.5 the render texture is half the screen: 100 by 50 now, and 200 by 150 after
        // resizing to 400 by 300.
        sprite.scale = 0.5f
        var target: PixiTexture? = null
        sprite.content = object : DisplayObject() {
            override fun render(renderer: MpPixiRenderer) {
                // Captures the framebuffer attachment bound while the content renders.
                target = Gl.boundFrameBuffer?.attachments?.get(0)
            }
        }
        // children go beneath the texture, which stays on top
        sprite.addChild(DisplayObject())
        assertSame(sprite.textureSprite, sprite.children.last())
        r.stage.addChild(sprite)
        // its texture is made on a later frame
        r.drawFrame()
        frame(r)
        assertSame(sprite.renderTexture, target)
        // Afterwards no framebuffer is bound and the viewport is back to the full screen.
        assertNull(Gl.boundFrameBuffer)
        assertArrayEquals(intArrayOf(0, 0, 200, 100), Gl.viewport)
        assertSame(sprite.renderTexture, sprite.textureSprite.texture!!.texture)
        assertEquals(100, sprite.renderTexture.width())
        assertEquals(50, sprite.renderTexture.height())
        r.resize(400, 300)
        assertEquals(200, sprite.renderTexture.width())
        assertEquals(150, sprite.renderTexture.height())
        // With autoDispose set, removing the sprite from the stage disposes it.
        sprite.autoDispose = true
        r.stage.removeChild(sprite)
        assertTrue(sprite.isDisposed)
        // no longer follows the renderer's size
        r.resize(300, 300)
        frame(r)
    }

    @Test
    fun circleSpriteDrawsAtItsWindowCentreWithScaledRadius() {
        val r = renderer(200, 100)
        val c = CircleSprite()
        c.x = 50f
        c.y = 30f
        c.scale = 2f
        c.setRadius(10f)
        r.stage.addChild(c)
        r.drawFrame()
        val u = c.requireShader().uniforms
        // Window coordinates count y from the bottom: 100 - 30 = 70. The radius is 10 × 2 = 20.
        assertArrayEquals(floatArrayOf(50f, 70f, 20f, 0f), u["uData"], 1e-5f)
        assertArrayEquals(floatArrayOf(0x31 / 255f, 0x7e / 255f, 0xba / 255f, 1f), u["uColor"], 1e-5f)
        // local corner (10, 10) lands at pixel (70, 50): clip (-0.3, 0)
        val mv = u["uMVMatrix"]!!
        assertEquals(-0.3f, mv[0] * 10 + mv[4] * 10 + mv[12], 1e-5f)
        assertEquals(0f, mv[1] * 10 + mv[5] * 10 + mv[13], 1e-5f)
    }
}
