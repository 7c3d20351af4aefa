/*
 * Draws 4000 picks from a weighted picker and checks that a weight-zero entry never appears and
 * that the 1:3 weights hold within a wide margin.
 */
package random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RandomPickerTest {
    @Test
    fun picksFollowTheWeights() {
        val picker = RandomPicker(1f to "a", 0f to "never", 3f to "b")
        // Counts how many times each value came up.
        val counts = List(4000) { picker.pick() }.groupingBy { it }.eachCount()
        assertEquals(setOf("a", "b"), counts.keys)
        // b is expected 3000 times; the range is wider than twenty standard deviations.
        assertTrue("${counts["b"]}", counts.getValue("b") in 2450..3550)
    }
}
