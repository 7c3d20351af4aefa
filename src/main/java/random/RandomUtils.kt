package random

import core.FloatRange
import core.Interval

/**
 * Uniform random values within ranges, drawn from [RandomSource].
 */
object RandomUtils {
    /** A uniform value in [min, max), e.g. (-700, -300) gives -500 for a draw of 0.5. */
    fun randomBetween(min: Float, max: Float): Float = min + (max - min) * RandomSource.nextFloat()

    /**
     * A reversed range gives values in (end, start].
     */
    fun randomFloat(range: FloatRange): Float = randomBetween(range.start, range.end)

    /**
     * The interval's start and end are used the same way.
     */
    fun randomInRange(interval: Interval): Float = randomBetween(interval.start, interval.end)
}
