/*
 * Tests bird sound playback in a started town, with a SoundManager set on the landscape context so
 * each played sound is recorded. A Bird plays nothing until started. After that, each 48 s tick
 * plays one sound whose volume rises with depth from 0.2 to 1, and whose pan maps the sprite's x
 * across the part width to -1..1. Seagull sounds are picked by weight, and a crow plays its own
 * sound at 0.4 of that volume. vec3 checks the vector helper's arithmetic.
 */
package birds

import clouds.findPart
import clouds.landscape
import clouds.startTown
import sound.SoundManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.parts.BirdsPart

@RunWith(RobolectricTestRunner::class)
class SeagullSoundPlayerTest {
    @Test
    fun birdsCallWeightedSoundsWithVolumeByDepthAndPanByPlace() {
        val engine = startTown()
        val sounds = SoundManager()
        engine.getLandscapeContext().soundManager = sounds
        val part = findPart(engine.landscape().landscapeView.parts, BirdsPart::class.java)!!

        // Not started: silent.
        Bird(part, "seagull", DisplayObject()).tick(1_000_000)
        assertEquals(0, sounds.played.size)

        val gull = Bird(part, "seagull", DisplayObject())
        gull.start()
        val n = 2300
        repeat(n) {
            // Seagulls call at most 48 s apart, so each step calls once.
            gull.tick(48_000)
            val p = sounds.played.last()
            assertEquals(it + 1, sounds.played.size)
            // Volume is 0.2 at z 0 and 1 at full depth; pan is -1 at x 0, 0 at half width and 1 at
            // the right edge.
            assertEquals(0.2f + 0.8f * gull.getLocation().z / part.depth, p.volume, 1e-5f)
            assertEquals(gull.getSprite().x / part.getWidth() * 2 - 1, p.pan, 1e-4f)
        }
        val names = sounds.played.groupingBy { it.path }.eachCount()
        // 2300 calls are enough for all eight seagull sounds to appear.
        assertEquals((1..8).map { "yolib/seagull$it.ogg" }.toSet(), names.keys)
        // seagull3, 5 and 6 weigh 6 each of 23.
        val heavy = listOf(3, 5, 6).sumOf { names["yolib/seagull$it.ogg"]!! } / n.toFloat()
        // With 18 of 23 weight, about 0.78 of the calls should be these three; the 0.05 tolerance
        // allows for random spread.
        assertEquals(18f / 23, heavy, 0.05f)

        val crow = Bird(part, "crow", DisplayObject())
        crow.start()
        crow.tick(600_000)
        assertEquals("yolib/crow1", sounds.played.last().path)
        assertEquals(0.4f * (0.2f + 0.8f * crow.getLocation().z / part.depth), sounds.played.last().volume, 1e-5f)
        // The crow's one long tick adds exactly one sound.
        assertEquals(n + 1, sounds.played.size)
    }

    @Test
    fun vec3() {
        val v = Vec3(3f, 4f, 0f)
        assertEquals(25f, v.lengthSquared())
        assertEquals(5f, v.length())
        assertEquals(11f, v.dot(Vec3(1f, 2f, 5f)))
        // subtract returns a new vector and leaves v unchanged, as the next two asserts show.
        val d = v.subtract(Vec3(1f, 1f, 1f))
        assertEquals("x=2.0, y=3.0, z=-1.0", d.toString())
        assertEquals("x=3.0, y=4.0, z=0.0", v.toString())
        v.add(Vec3(0f, 0f, 12f))
        v.scale(2f)
        v.normalize()
        assertEquals(1f, v.length(), 1e-6f)
        // (3, 4, 12) has length 13, and scaling by 2 before normalising changes nothing, so x ends
        // at 3 / 13.
        assertEquals(3f / 13, v.x, 1e-6f)
    }
}
