package seededrandom

import kotlin.math.floor

object SeedUtil {
    /**
     * A seed in [0, 1) that stays the same through each [periodMinutes] slot of time, e.g. every
     * moment from 12:00 to 12:14:59 gives one seed for a period of 15.
     */
    fun timeSeed(timeMs: Long, periodMinutes: Float): Float {
        // With a period of 15 the slot is timeMs / 900000, floored; 1800000 and 2699999 both give
        // slot 2.
        val slot = floor(timeMs / (periodMinutes * 60000.0))
        return SeededRandom(slot.toFloat()).nextFloat()
    }
}
