/*
 * Adds a WindmillPart at distance 400 to the town and checks it at two moments. At the start the
 * sun is above 50°, and the wheel turns by the expected amount. The body takes the ground light
 * for distance 400, and the light stays hidden. Twelve hours earlier the sun is below -10°, the
 * light shows, and the wheel turns the opposite way.
 */
package app.landscape.parts

import app.landscape.town.Town
import app.landscape.town.TownLandscape
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class WindmillPartTest {
    @Test
    fun spinsByTheSunAngleTintsByLightAndLightsAtNight() {
        val t = Town()
        (t.landscape as TownLandscape).life.add(WindmillPart("windmill", 400f))
        val wheel = t.find("wheel") as DisplayObjectContainer
        val light = wheel.getChildByNameOrNull("light")!!
        val ct = FloatArray(8)
        // Rotation gained over 50 frames.
        fun turn(): Float {
            val r = wheel.rotation
            t.frames(50)
            return wheel.rotation - r
        }
        // Expected turn over 50 frames: the sun angle squared times π/180, with the angle's sign.
        // For example, 60° gives about 62.8.
        fun speed(): Float = t.context.sunAngle().let { it * it * PI.toFloat() / 180f * Math.signum(it) }
        assertTrue(t.context.sunAngle() > 50f)
        assertEquals(speed(), turn(), speed() * 0.05f)
        t.context.applyDistanceColorTransform(ct, 400f, "ground")
        assertArrayEquals(ct, wheel.getChildByNameOrNull("body")!!.colorTransform, 1e-6f)
        assertFalse(light.isVisible)

        t.model.moment.setTimeMs(Town.JULY_NOON - 12 * Town.HOUR)
        t.context.applyDistanceColorTransform(ct, 400f, "ground")
        assertArrayEquals(ct, wheel.getChildByNameOrNull("body")!!.colorTransform, 1e-6f)
        assertTrue(light.isVisible)
        t.host.setSize(900f, 576f)
        assertTrue(t.context.sunAngle() < -10f)
        // The tolerance is negated because speed is negative at night, so the delta stays
        // positive.
        assertEquals(speed(), turn(), -speed() * 0.05f)
    }
}
