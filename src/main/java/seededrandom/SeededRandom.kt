package seededrandom

/**
 * A random sequence fixed by its seed: the same seed always gives the same values (SplitMix64 over
 * the seed's bits).
 */
class SeededRandom(seed: Float) {
    /**
     * Seeded with the float's raw bits, so 0f and -0f give different sequences.
     */
    private var state = seed.toRawBits().toLong()

    /** The next value in [0, 1). */
    fun nextFloat(): Float {
        state += -0x61c8864680b583ebL
        var z = state
        z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
        z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
        z = z xor (z ushr 31)
        // The top 24 bits over 2^24: at most 1 - 2^-24, never 1.
        return (z ushr 40).toFloat() / (1 shl 24)
    }
}
