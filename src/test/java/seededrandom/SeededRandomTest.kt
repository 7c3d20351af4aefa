/*
 * Checks that seeded generators repeat exactly. The same seed gives the same float stream and the
 * same index order, and a different seed gives different floats. A time seed changes only when the
 * time crosses into the next slot.
 */
package seededrandom

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeededRandomTest {
    @Test
    fun aSeedFixesItsValuesAndIndexOrder() {
        // Each call builds a fresh generator, so both lists start from the seed's first value; 20
        // draws make a chance match between seeds unlikely.
        fun values(seed: Float) = SeededRandom(seed).let { r -> List(20) { r.nextFloat() } }
        assertEquals(values(0.25f), values(0.25f))
        assertNotEquals(values(0.25f), values(0.5f))
        assertTrue(values(0.25f).all { it >= 0f && it < 1f })

        // Ten draws over indices 0..4: each block of five must be a permutation of 0..4, which
        // sorting each half checks.
        val order = SeededIndexSequence(5, 5, 5, 0.7f).let { s -> List(10) { s.next() } }
        assertEquals((0 until 5).toList(), order.take(5).sorted())
        assertEquals((0 until 5).toList(), order.drop(5).sorted())
        assertEquals(order, SeededIndexSequence(5, 5, 5, 0.7f).let { s -> List(10) { s.next() } })
    }

    @Test
    fun timeSeedStaysWithinItsSlot() {
        // Rounds down to a multiple of 900 000 ms (15 × 60 000, the 15f slot length), so the time
        // sits at the very start of a slot.
        val noon = 1_700_000_100_000L - 1_700_000_100_000L % 900_000L
        // 899 999 ms later is still inside the slot, while exactly 900 000 ms later begins the
        // next one.
        assertEquals(SeedUtil.timeSeed(noon, 15f), SeedUtil.timeSeed(noon + 899_999, 15f))
        assertNotEquals(SeedUtil.timeSeed(noon, 15f), SeedUtil.timeSeed(noon + 900_000, 15f))
    }
}
