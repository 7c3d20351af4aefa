/*
 * Tests that EvtaLorPart, added to the town landscape with one area, sends walking horse parts
 * through the area one at a time while playing. A horse's actor walks at 40 px a second on the
 * area's y, is disposed past the far end and replaced. It stops moving when play stops, and no
 * horse appears once the moment moves into winter.
 */
package evtalor

import app.landscape.town.Town
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class EvtaLorPartTest {
    @Test
    fun sendsWalkingHorsesOrCowsThroughItsAreaWhilePlayingAndNotWinter() {
        val t = Town()
        t.landscape.setPlay(true)
        val area = HorseArea(100f, 860f, 300f)
        val part = EvtaLorPart(null)
        part.areas = arrayListOf(area)
        t.landscape.landscapeView.parts.add(part)
        t.frames(30, 100)
        val horse = part.children.single() as WalkingHorsePart
        // The actor's role decides which set of names the horse's name comes from.
        val names = if (horse.actor.role == 0) listOf("Millie", "Oilly") else listOf("Marfa")
        assertTrue(horse.getHorseName() in names)
        assertSame(t.landscape.landscapeView, horse.actor.parent)
        assertEquals(300f, horse.actor.worldY, 0f)
        assertEquals(1, area.horseCount)
        var x = horse.actor.worldX
        t.frames(10, 100)
        // Ten 100 ms frames move it 40 px, that is 40 px a second.
        assertEquals(40f, abs(horse.actor.worldX - x), 0.1f)

        // Past the far end it leaves, and the next one comes.
        t.frames(230, 100)
        assertTrue(horse.isDisposed)
        val next = part.children.single() as WalkingHorsePart
        assertEquals(1, area.horseCount)

        t.landscape.setPlay(false)
        x = next.actor.worldX
        t.frames(100, 100)
        assertEquals(x, next.actor.worldX, 0f)

        t.landscape.setPlay(true)
        // 170 days before JULY_NOON is winter: the part's children are cleared at once, and no
        // horse comes in the next 70 s.
        t.model.moment.setTimeMs(Town.JULY_NOON - 170 * 24 * Town.HOUR)
        assertTrue(part.children.isEmpty())
        t.frames(700, 100)
        assertTrue(part.children.isEmpty())
        assertEquals(0, area.horseCount)
    }
}
