/*
 * Checks TapGroundPart tinting and taps in the town landscape. Parts are tinted by the house's
 * distance with the ground material. In winter the house shows its snow tinted as snow, and a
 * fence with snowInWinter switches to the snow tint. A windmill part counts a tap on its ground
 * and ignores one outside it.
 */
package yo.lib.mp.gl.landscape.parts

import app.landscape.town.Town
import app.landscape.town.TownLandscape
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent

@RunWith(RobolectricTestRunner::class)
class TapGroundPartTest {
    @Test
    fun tintsByDistanceAndMaterialAndSnowsInWinter() {
        val t = Town()
        val life = (t.landscape as TownLandscape).life
        // The winter tree brings a house of its own.
        fun house() = t.find("house") as DisplayObjectContainer
        val fence = life.children.first { it.path == "fenceFront" } as TapGroundPart
        // Every expected tint uses the house's distance.
        val d = life.children.first { it.path == "house" }.distance
        fence.snowInWinter = true
        // The expected transform is filled into this 8-float buffer for each comparison.
        val ct = FloatArray(8)
        fun assertTint(dob: DisplayObject, material: String) {
            t.context.applyDistanceColorTransform(ct, d, material)
            // The material name is the failure message, so a mismatch says which tint failed.
            assertArrayEquals(material, ct, dob.colorTransform, 1e-6f)
        }
        assertTint(house().getChildByNameOrNull("body")!!, "ground")
        assertFalse(house().getChildByNameOrNull("snow")!!.isVisible)
        assertTint(fence.dob!!, "ground")

        // 170 days before July noon puts the moment in winter.
        t.model.moment.setTimeMs(Town.JULY_NOON - 170 * 24 * Town.HOUR)
        assertEquals("winter", t.context.seasonState.seasonId)
        assertTint(house().getChildByNameOrNull("body")!!, "ground")
        assertTrue(house().getChildByNameOrNull("snow")!!.isVisible)
        assertTint(house().getChildByNameOrNull("snow")!!, "snow")
        // Because snowInWinter is set, the fence takes the snow tint in winter.
        assertTint(fence.dob!!, "snow")
    }

    @Test
    fun reportsTapsOnItsGround() {
        val t = Town()
        val mill = TapGroundPart("windmill", 400f)
        mill.interactive = true
        var taps = 0
        mill.onTap.subscribe { taps++ }
        (t.landscape as TownLandscape).life.add(mill)
        // Press at time 0 and release at time 10 in one spot, then one frame so the tap is
        // delivered.
        fun tap(x: Float, y: Float) {
            t.renderer.stage.dispatchRsEvent(RsEvent(0, x, y), 0)
            t.renderer.stage.dispatchRsEvent(RsEvent(1, x, y), 10)
            t.frames(1)
        }
        tap(766f, 220f)
        assertEquals(1, taps)
        // A tap at (20, 20) misses the windmill's ground, so the count stays at 1.
        tap(20f, 20f)
        assertEquals(1, taps)
    }
}
