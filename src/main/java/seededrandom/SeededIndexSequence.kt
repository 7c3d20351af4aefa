package seededrandom

import random.RandomSequence

/**
 * A [RandomSequence] whose draws come from a [SeededRandom], so one seed gives one index order.
 */
class SeededIndexSequence(size: Int, runLength: Int, memory: Int, seed: Float) :
    RandomSequence(size, runLength, memory) {
    private val random = SeededRandom(seed)

    /**
     * Draws come from the seeded source, so equal seeds repeat the same order.
     */
    override fun nextFloat(): Float = random.nextFloat()
}
