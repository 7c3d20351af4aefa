package random

import kotlin.math.min

/**
 * An endless sequence of random indices in [0, size). Within each run of [runLength] draws no
 * index repeats while another is left, and an index is not drawn again within [memory] draws while
 * another is free. With all three equal to n, each n draws are a permutation of 0 until n.
 */
open class RandomSequence(private val size: Int, private val runLength: Int, private val memory: Int) {
    private val recent = ArrayDeque<Int>()
    private val run = HashSet<Int>()
    private var runCount = 0

    /** The random source of the draws, a uniform value in [0, 1). */
    protected open fun nextFloat(): Float = RandomSource.nextFloat()

    fun next(): Int {
        if (runCount == runLength) {
            run.clear()
            runCount = 0
        }
        // Only the last size - 1 draws can block, so at least one index always stays drawable. A
        // memory of 0 blocks nothing.
        val blocked = recent.takeLast(min(memory, size - 1))
        var free = (0 until size).filter { it !in blocked && it !in run }
        // Once the run has used every unblocked index, repeats within the run are allowed rather
        // than leaving nothing to draw.
        if (free.isEmpty()) free = (0 until size).filter { it !in blocked }
        // The min keeps a draw that rounds up to free.size inside the list.
        val index = free[min((nextFloat() * free.size).toInt(), free.size - 1)]
        run.add(index)
        runCount++
        recent.addLast(index)
        // recent holds at most memory draws.
        if (recent.size > memory) recent.removeFirst()
        return index
    }
}
