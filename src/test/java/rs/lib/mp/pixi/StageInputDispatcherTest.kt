/*
 * Checks how the stage finds and routes touch events: hit testing through transforms, the capture
 * that follows a starting event, bubbling to the stage, and drag flags. A second case checks world
 * alpha and the point conversions that hit tests rely on. drawFrame or updateTransform runs first,
 * so the world transforms are current.
 */
package rs.lib.mp.pixi

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rendering.WallpaperRenderer

@RunWith(RobolectricTestRunner::class)
class StageInputDispatcherTest {
    private val renderer = WallpaperRenderer().apply { onSurfaceCreated(); resize(200, 200) }
    private val stage = renderer.stage

    private fun sprite(w: Int, h: Int) = Sprite(TextureRegion(PixiTexture(null, w, h, 4, 0, 0)))

    @Test
    fun touchesHitTestCaptureAndBubbleWithDragFlags() {
        // an interactive panel at x 100, scale 2, holding a plain 10x10 button at (5, 5):
        // the button covers stage x 110..130, y 10..30
        val panel = DisplayObjectContainer().apply { x = 100f; scale = 2f; isInteractive = true }
        val button = sprite(10, 10).apply { x = 5f; y = 5f }
        panel.addChild(button)
        stage.addChild(panel)
        // A 50x50 sprite at the origin with no interactive parent.
        stage.addChild(sprite(50, 50))
        renderer.drawFrame()
        val log = ArrayList<String>()
        panel.onMotion.subscribe {
            log.add("panel ${it.action()} hit=${panel.isHit} dx=${it.isDraggedX} dy=${it.isDraggedY}")
            // Only action 1 events go on to the stage's listener.
            it.propagate = it.action() == 1
        }
        stage.onMotion.subscribe { log.add("stage ${it.action()} target=${it.target === stage}") }
        assertSame(button, stage.getTouchDispatcher().pickAt(120f, 20f))
        // a plain sprite straight on the stage is not hit
        assertNull(stage.getTouchDispatcher().pickAt(20f, 20f))
        // Action 0 over the button starts a capture on the panel. The next two events reach the
        // panel even though they are off it, flagged as dragged in x (65 px) and then in y (40
        // px). After action 1 the capture is over.
        stage.dispatchRsEvent(RsEvent(0, 120f, 20f), 0)
        stage.dispatchRsEvent(RsEvent(2, 185f, 21f), 0)
        stage.dispatchRsEvent(RsEvent(1, 121f, 60f), 0)
        // without a capture: dropped over the panel, sent to the stage elsewhere
        stage.dispatchRsEvent(RsEvent(2, 120f, 20f), 0)
        stage.dispatchRsEvent(RsEvent(2, 180f, 180f), 0)
        assertEquals(
            listOf(
                "panel 0 hit=true dx=false dy=false",
                "panel 2 hit=false dx=true dy=false",
                "panel 1 hit=false dx=false dy=true",
                "stage 1 target=true",
                "stage 2 target=true",
            ), log
        )
        // a captured target that leaves the stage hands its events to the stage
        log.clear()
        stage.dispatchRsEvent(RsEvent(0, 120f, 20f), 0)
        // The panel is removed while it holds the capture.
        stage.removeChild(panel)
        stage.dispatchRsEvent(RsEvent(2, 121f, 20f), 0)
        assertEquals(listOf("panel 0 hit=true dx=false dy=false", "stage 2 target=true"), log)
    }

    @Test
    fun worldTransformAppliesPivotScaleRotationAndParentForHitTests() {
        val parent = DisplayObjectContainer().apply { x = 10f; alpha = 0.5f; isInteractive = true }
        // 20x10, turned a quarter clockwise about its pivot (10, 5) placed at (50, 50)
        val s = sprite(20, 10).apply { x = 50f; y = 50f; pivotX = 10f; pivotY = 5f; rotation = (Math.PI / 2).toFloat(); alpha = 0.5f }
        parent.addChild(s)
        stage.addChild(parent)
        stage.updateTransform()
        // 0.5 from the parent times its own 0.5.
        assertEquals(0.25f, s.worldAlpha, 0f)
        // Local (15, 5) is (5, 0) from the pivot. A quarter turn clockwise makes it (0, 5); adding
        // the position (50, 50) and the parent's x of 10 gives (60, 55).
        val p = s.localToGlobal(Point(15f, 5f), Point(0f, 0f))
        assertEquals(60f, p.x, 1e-4f)
        assertEquals(55f, p.y, 1e-4f)
        val back = s.globalToLocal(Point(p.x, p.y))
        assertEquals(15f, back.x, 1e-4f)
        assertEquals(5f, back.y, 1e-4f)
        val dispatcher = stage.getTouchDispatcher()
        assertSame(s, dispatcher.pickAt(60f, 55f))
        // (56, 41) maps back to local (1, 9), inside the 20x10 sprite; (70, 45) maps to (5, -5),
        // which is above it.
        assertSame(s, dispatcher.pickAt(56f, 41f))
        assertNull(dispatcher.pickAt(70f, 45f))
        // Once invisible, the sprite is not picked.
        s.isVisible = false
        assertNull(dispatcher.pickAt(60f, 55f))
    }
}
