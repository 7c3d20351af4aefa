/*
 * Robolectric tests of the town's cloud sky. They check that the cloud row follows the weather in
 * visibility, alpha, placement, vertex tint and phase-seeded layout. They check that the overcast
 * sheet shows by phase, sets its shader uniforms and scrolls only while playing. They also check
 * how LayerScroller's offsets drift when the speed changes or is given before the texture size.
 */
package app.clouds

import clouds.dob
import clouds.idle
import clouds.landscape
import clouds.startTown
import clouds.weather
import core.Clock
import clouds.clearWeather
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import sheets.SheetView

@RunWith(RobolectricTestRunner::class)
class CloudSkyViewTest {
    /**
     * Clears the weather that each test sets, so it does not carry into the next test.
     */
    @After
    fun tearDown() = clearWeather()

    @Test
    fun cloudRowFollowsWeatherLightAndSeed() {
        val engine = startTown()
        val layer = engine.dob<CloudLayer>()
        val row = layer.getChildAt(0) as DisplayObjectContainer
        engine.weather("clear")
        assertFalse(row.isVisible)
        engine.weather("partlyCloudy")
        assertTrue(row.isVisible)
        // With this formula, alpha runs from 0.2 at zero brightness up to 1 at full brightness.
        assertEquals(0.2f + 0.8f * layer.skyModel.brightness(), row.alpha, 1e-6f)
        val sprites = (0 until row.children.size).map { row.getChildAt(it) as Sprite }
        assertTrue(sprites.isNotEmpty())
        val light = layer.sky.lightTemperature.colorAt(4500f)
        val ambient = layer.sky.ambientLight.color()
        for (s in sprites) {
            assertTrue(s.x - s.width / 2 <= layer.width)
            val bottom = layer.height - s.height / 2
            // Each sprite's centre sits 20 to 60 px above the point where its lower half would
            // reach the layer's bottom.
            assertTrue(s.y >= bottom - 60 && s.y <= bottom - 20)
            // The top edge takes the light, the bottom edge the ambient colour.
            val top = if (s.scaleY < 0) 2 else 0
            // With four floats per vertex, index 1 is green, compared with bits 8 to 15 of each
            // colour scaled to 0–1.
            assertEquals((light shr 8 and 0xff) / 255f, s.vertexColors[top * 4 + 1], 1e-5f)
            assertEquals((ambient shr 8 and 0xff) / 255f, s.vertexColors[(2 - top) * 4 + 1], 1e-5f)
        }
        fun layout(phase: Float): List<Float> {
            layer.layoutSprites(phase)
            return (0 until row.children.size).flatMap { row.getChildAt(it).let { d -> listOf(d.x, d.y, d.rotation, d.scaleX) } }
        }
        // Layout depends only on the phase: the same phase repeats exactly, and another phase
        // moves the sprites.
        assertEquals(layout(0.3f), layout(0.3f))
        assertNotEquals(layout(0.3f), layout(0.7f))

        // Heading to a cloudy kind, the row stays until the transition completes.
        val sky = engine.getLandscapeContext().model.weather.sky
        sky.cloudsNext.value = "fair"
        engine.weather("overcast", 0.5f)
        assertTrue(row.isVisible)
        // The row hides only once the overcast phase reaches 1.
        engine.weather("overcast", 1f)
        assertFalse(row.isVisible)
    }

    @Test
    fun overcastSheetShowsByPhaseTintsAndScrollsWhilePlaying() {
        val engine = startTown()
        val overcast = (engine.dob<CloudSkyView>().getSheet() as SheetView).overcast
        val sheet = overcast.getChildAt(0) as CloudSheet
        assertFalse(sheet.isVisible)
        engine.weather("mostlyCloudy", 0.5f)
        assertTrue(sheet.isVisible)
        // While the sheet shows, overcast holds a second child, which is gone again after the
        // clear weather.
        assertEquals(2, overcast.children.size)
        idle(100)
        val u = sheet.shader!!.uniforms
        // Component 3 of uBackground carries the 0.5 phase.
        assertEquals(0.5f, u["uBackground"]!![3], 1e-6f)
        // Foreground alpha 1 less background 0.5, at 0.9 of the phase.
        assertEquals(0.5f * 0.45f, u["uData"]!![3], 1e-6f)
        val a = u["uLayer0"]!!.copyOf()
        idle(1000)
        assertNotEquals(a.toList(), u["uLayer0"]!!.toList())
        engine.landscape().setPlay(false)
        // Snapshot b is taken after a short idle following the pause. The next 1000 ms must leave
        // it unchanged.
        idle(40)
        val b = u["uLayer0"]!!.copyOf()
        idle(1000)
        assertEquals(b.toList(), u["uLayer0"]!!.toList())

        engine.weather("clear", 0f)
        assertFalse(sheet.isVisible)
        assertEquals(1, overcast.children.size)
    }

    @Test
    fun layerScrollerKeepsPhaseWhenSpeedChanges() {
        val s = LayerScroller()
        s.setTextureSize(256, 128)
        s.setViewSize(100, 200)
        s.setSpeed(8f, 0f)
        val t = Clock.now()
        // 256 px at 8 px/s is 32 s a tile: 8 s is a quarter.
        assertEquals(0.25f, drift(s, t, 8000), 1e-4f)
        s.computeUvOffsets(t)
        val a = s.getUvOffsets()[0]
        s.setSpeed(16f, 0f)
        // Changing the speed keeps the current offset, with no jump.
        assertEquals(a, s.getUvOffsets()[0], 1e-5f)
        s.computeUvOffsets(t + 8000)
        // At 16 px/s for 8 s the layer moves 128 px, half of a 256 px tile.
        assertEquals(0.5f, ((a - s.getUvOffsets()[0]) % 1f + 1f) % 1f, 1e-4f)
    }

    @Test
    fun layerScrollerAppliesASpeedGivenBeforeTheTextureSize() {
        val s = LayerScroller()
        s.setViewSize(100, 200)
        s.setSpeed(8f, 0f)
        // Even with the speed set first, the same quarter tile per 8 s comes out.
        s.setTextureSize(256, 128)
        assertEquals(0.25f, drift(s, Clock.now(), 8000), 1e-4f)
    }

    /** How far, in tiles, the first layer's offset moves in ms after t. */
    private fun drift(s: LayerScroller, t: Long, ms: Long): Float {
        s.computeUvOffsets(t)
        val a = s.getUvOffsets()[0]
        s.computeUvOffsets(t + ms)
        // Wrapping into [0, 1) turns -0.75 into 0.25, and a whole tile counts as 0.
        return ((a - s.getUvOffsets()[0]) % 1f + 1f) % 1f
    }
}
