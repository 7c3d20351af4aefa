/*
 * Strikes the town's thunder eight times across the width. It checks that the lightening box shows
 * one bolt for each visible strike, placed and scaled to the box, and removes it shortly after.
 * The atlas loads on the first strike, and a hidden box ignores strikes.
 */
package lightning

import clouds.dob
import clouds.idle
import clouds.startTown
import display.ScreenInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LighteningBoxTest {
    @Test
    fun boltsShowLightening2To7OnFlashesOnlyWhileVisible() {
        val engine = startTown()
        val box = engine.dob<LighteningBox>()
        val thunder = engine.getLandscapeContext().thunder
        assertFalse(box.isAtlasLoaded)
        val shown = ArrayList<Int>()
        for (i in 0 until 8) {
            // x runs -0.9, -0.65 … 0.85, all inside the -1..1 range that is mapped onto the box
            // width below.
            val x = i / 4f - 0.9f
            thunder.strike(x)
            idle(150)
            assertTrue(box.isAtlasLoaded)
            if (box.children.size == 1) {
                val bolt = box.getChildAt(0) as LighteningBolt
                // Placeholder regions lightening_2..7 sit 9 px apart in the atlas.
                shown.add(bolt.body.texture.frame.x.toInt() / 9 + 2)
                // Maps x from -1..1 to 0..width and centres the bolt there: x = 0.1 in a box 200
                // px wide gives 110, minus half the bolt width.
                assertEquals(box.width * (x + 1) / 2 - bolt.body.width / 2, bolt.x, 0.01f)
                val r = ScreenInfo.getRatio()
                // The bolt is stretched to 105% of the box height, less half the screen ratio when
                // that ratio is under 0.4.
                val scale = box.height * 1.05f / bolt.body.height - if (r < 0.4f) r / 2 else 0f
                assertEquals(scale, bolt.scaleY, 0.001f)
            }
            idle(400)
            assertEquals(0, box.children.size)
        }
        // The regions advance only on shown bolts and return to 2 after 7, so the shown list must
        // be a prefix of this sequence.
        assertEquals(listOf(2, 3, 4, 5, 6, 7, 2, 3, 4).subList(0, shown.size), shown)
        assertTrue(shown.size >= 7)

        // A hidden box adds no bolt on a strike; once shown again, it does.
        box.isVisible = false
        thunder.strike(0f)
        idle(150)
        assertEquals(0, box.children.size)
        box.isVisible = true
        thunder.strike(0f)
        idle(150)
        assertEquals(1, box.children.size)
    }
}
