/*
 * Checks that TextureGrid and TextureSplit cut a region from the UI atlas into sub-regions whose
 * frames are in texture units. Each pixel value is divided by the texture's resolution and offset
 * from the source frame's origin. The grid cuts around a centre rect. The split cuts a first part,
 * a second part and a remainder along one direction, and an unknown direction string leaves
 * firstPart null.
 */
package app.texture

import landscape.WeatherStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.TextureRegion
import yo.lib.gl.ui.app.UiGlView

@RunWith(RobolectricTestRunner::class)
class TextureGridTest {
    private fun assertFrame(region: TextureRegion?, x: Float, y: Float, width: Float, height: Float) {
        val f = region!!.frame
        assertEquals(listOf(x, y, width, height), listOf(f.x, f.y, f.width, f.height))
    }

    @Test
    fun gridAndSplitCutRegionsInTextureUnits() {
        UiGlView.start(1080, 1920)
        val tab = WeatherStage.instance.textureAtlas.getTextureRegion("round-tab")
        val r = tab.texture.resolution
        val (x, y, w, h) = tab.frame.let { listOf(it.x, it.y, it.width, it.height) }
        val grid = TextureGrid(tab, Rect(12f, 8f, 48f, 24f))
        assertFrame(grid.topLeft, x, y, 12 / r, 8 / r)
        assertFrame(grid.center, x + 12 / r, y + 8 / r, 48 / r, 24 / r)
        // The bottom-right cell starts past the centre rect, at 12 + 48 = 60 across and 8 + 24 =
        // 32 down, and takes the rest of the frame.
        assertFrame(grid.bottomRight, x + 60 / r, y + 32 / r, w - 60 / r, h - 32 / r)

        val across = TextureSplit(tab, 20f, 4f)
        assertFrame(across.firstPart, x, y, 20 / r, h)
        assertFrame(across.secondPart, x + 20 / r, y, 4 / r, h)
        // Across, the remainder starts at 20 + 4 = 24 and runs to the frame's far edge; down, the
        // same offset applies on y.
        assertFrame(across.remainderPart, x + 24 / r, y, w - 24 / r, h)
        val down = TextureSplit(tab, 20f, 4f, "vertical")
        assertFrame(down.remainderPart, x, y + 24 / r, w, h - 24 / r)
        assertEquals(h - 24 / r, down.remainderSize)
        assertNull(TextureSplit(tab, 20f, 4f, "diagonal").firstPart)
    }
}
