package rs.lib.mp.color

/**
 * Colour transforms are float arrays of 8: the multipliers r, g, b, a at 0..3 and the offsets
 * r, g, b, a (0 to 1) at 4..7; a colour c becomes c * multiplier + offset per channel.
 */
object ColorMatrices {
    /** A new transform that leaves colours unchanged. */
    fun identity(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
}
