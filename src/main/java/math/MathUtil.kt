package math

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * isEqual needs the NaN clause since NaN == NaN is false; nearlyEqual's tolerance grows with size,
 * e.g. 10 near 1e6.
 */
object MathUtil {
    /** Exact equality in which NaN equals NaN. */
    fun isEqual(a: Float, b: Float): Boolean = a == b || (a.isNaN() && b.isNaN())

    /** Equality within a small tolerance that absorbs float rounding. */
    fun nearlyEqual(a: Float, b: Float): Boolean = abs(a - b) <= 1e-5f * max(1f, max(abs(a), abs(b)))

    fun floor(value: Float): Float = kotlin.math.floor(value)

    /**
     * Maps [value] linearly from [inMin]..[inMax] onto [outMin]..[outMax], clamped to that range,
     * e.g. 4 in 3..5 onto 0..1 gives 0.5 and 7 gives 1.
     */
    fun remap(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float {
        // inMin must differ from inMax; the clamp keeps t within 0..1.
        val t = min(1f, max(0f, (value - inMin) / (inMax - inMin)))
        return outMin + (outMax - outMin) * t
    }
}
