/*
 * Tests the town landscape that the Town fixture builds: the view's size and focal length, the
 * named parts it adds, default placements, wind behaviour tied to play, and how the old man actor
 * paces. The wind checks depend on order. The speed holds while the landscape is not playing,
 * changes once play starts and freezes again when play stops. The context's wind model is cleared
 * by dispose.
 */
package app.landscape.town

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.actor.LandscapeActor

@RunWith(RobolectricTestRunner::class)
class TownLandscapeTest {
    @Test
    fun buildsItsViewAndPartsAndTheWindFollowsPlay() {
        val t = Town()
        val view = t.landscape.landscapeView
        assertTrue(t.landscape.isLoaded())
        assertEquals(960f, view.width, 0f)
        assertEquals(576f, view.height, 0f)
        assertEquals(600f, view.focalLength, 0f)
        assertEquals("summer", (t.find("seasonBook") as DisplayObjectContainer).getChildAt(0).name)
        for (name in listOf("sky", "birds", "balloons", "ground", "tree", "house", "fenceBack", "fenceFront", "pond", "ball", "oldman", "burdock1")) {
            assertNotNull(name, t.find(name))
        }
        // The foreground is raised by 160, and the sun sits at half of the 960 width.
        assertEquals(-160f, t.find("foreground")!!.y, 0f)
        assertEquals(480f, t.find("sun")!!.x, 0f)
        val wind = t.context.windModel!!
        t.frames(1, 5000)
        // While not playing, the wind keeps its speed of 3 even after five seconds.
        assertEquals(3f, wind.speed, 0f)
        t.landscape.setPlay(true)
        t.frames(1, 4100)
        assertNotEquals(3f, wind.speed, 0f)
        t.landscape.setPlay(false)
        val speed = wind.speed
        // Once paused, twenty more seconds leave the speed where it stopped.
        t.frames(1, 20000)
        assertEquals(speed, wind.speed, 0f)
        t.landscape.dispose()
        assertNull(t.context.windModel)
    }

    @Test
    fun manPacesBetweenTwoLimitsWithPauses() {
        val t = Town()
        t.landscape.setPlay(true)
        val man = t.find("oldman") as LandscapeActor
        var min = 1e9f
        var max = -1e9f
        var pauses = 0
        var turns = 0
        var lastVx = 0f
        // 500 half-second steps, about 250 s in all, sample the man's position and velocity. A
        // turn counts only when vx changes sign between two moving samples, so pauses with vx 0
        // between them keep lastVx.
        repeat(500) {
            t.frames(1, 500)
            min = minOf(min, man.worldX)
            max = maxOf(max, man.worldX)
            if (man.vx == 0f) pauses++
            if (man.vx != 0f && lastVx != 0f && man.vx * lastVx < 0) turns++
            if (man.vx != 0f) lastVx = man.vx
        }
        // The limits are fractions of the 960 width: 364.8 and 537.6.
        assertEquals(960 * 0.38f, min, 0.01f)
        assertEquals(960 * 0.56f, max, 0.01f)
        assertEquals(2, turns)
        assertTrue(pauses > 100)
    }
}
