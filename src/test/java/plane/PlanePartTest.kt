/*
 * Flies planes over a small landscape, driven by a Town harness that steps frames of given
 * millisecond lengths. The first case waits for a plane to spawn and counts how often its top
 * light blinks. It then follows the plane until it leaves and checks night lights whose colour
 * follows the actor's flip. The second case gives a lane a plane whose symbol the airfield does
 * not list, and only runs frames and disposal.
 */
package plane

import app.landscape.town.Town
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.abs

/** The plane code reads System.currentTimeMillis, instrumented here to follow the looper clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["plane"])
class PlanePartTest {
    /**
     * A landscape whose 30x18 view holds only the planes part; the 400 given here matches the
     * world y asserted for the spawned plane.
     */
    class Airfield(vararg symbolIds: String = arrayOf("Boing1")) : Landscape() {
        val planes = PlanesPart(null, arrayOf(*symbolIds), 400f)

        override fun doInit() {
            val view = LandscapeView(this)
            view.setSize(30f, 18f)
            setLandscapeView(view)
            view.parts.add(planes)
        }
    }

    @Test
    fun planeBlinksTakesOffAndLightsByFlipAndNight() {
        val l = Airfield()
        val t = Town(l)
        l.setPlay(true)
        // One frame of a minute is long enough for the part to launch a plane, which is the first
        // child of the first lane.
        fun plane(): PlanePart {
            t.frames(1, 60000)
            return l.planes.children[0].children[0] as PlanePart
        }
        var plane = plane()
        var gc = plane.actor.content as DisplayObjectContainer
        var lit = 0
        // One second in 10 ms frames, during which the top light is lit in exactly 5 frames.
        repeat(100) {
            t.frames(1, 10)
            if (gc.getChildByNameOrNull("topLight_mc")!!.isVisible) lit++
        }
        assertEquals(5, lit)
        // At the July noon daytime, the wing and cabin lights stay off.
        assertFalse(gc.getChildByNameOrNull("closeWingLight_mc")!!.isVisible)
        assertFalse(gc.getChildByNameOrNull("cabinLight_mc")!!.isVisible)

        val actor = plane.actor
        assertEquals(400f, actor.worldY, 0f)
        var n = 0
        // Up to 1000 frames of 50 ms, until the lane is empty.
        while (l.planes.children.isNotEmpty() && n++ < 1000) t.frames(1, 50)
        // The plane ends more than 1080 from x 480, with a world y under 200, and tilted against
        // its direction of travel.
        assertTrue(abs(actor.worldX - 480) > 1080)
        assertTrue(actor.worldY < 200f)
        assertTrue(actor.rotation * actor.vx < 0f)

        // Twelve hours before noon is midnight, so the next plane has its night lights on.
        t.model.moment.setTimeMs(Town.JULY_NOON - 12 * Town.HOUR)
        plane = plane()
        gc = plane.actor.content as DisplayObjectContainer
        val wing = gc.getChildByNameOrNull("closeWingLight_mc")!!
        assertTrue(wing.isVisible)
        assertTrue(gc.getChildByNameOrNull("cabinLight_mc")!!.isVisible)
        val flip = plane.actor.isFlipX()
        // red while flipped (flying right), green otherwise
        assertEquals(flip, wing.colorTransform[4] > wing.colorTransform[5])
        // Reversing the velocity flips the actor on the next frame, and the wing light changes
        // colour with it.
        plane.actor.vx = -plane.actor.vx
        t.frames(1)
        assertNotEquals(flip, plane.actor.isFlipX())
        assertEquals(!flip, wing.colorTransform[4] > wing.colorTransform[5])
    }

    @Test
    fun aPlaneWhoseSymbolFailsToLoadTicksLightsAndLeavesQuietly() {
        val l = Airfield()
        val t = Town(l)
        val lane = LandscapePart()
        l.planes.add(lane)
        lane.add(PlanePart("Concorde"))
        // Two frames by day and two by night; the case passes as long as nothing throws, and
        // disposing the lane ends it.
        t.frames(2)
        t.model.moment.setTimeMs(Town.JULY_NOON - 12 * Town.HOUR)
        t.frames(2)
        lane.dispose()
    }
}
