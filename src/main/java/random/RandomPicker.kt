package random

/**
 * Picks one of its values at random, each with a chance proportional to its weight.
 */
class RandomPicker<T>(vararg entries: Pair<Float, T>) {
    private val entries = entries.toList()
    private val totalWeight = entries.sumOf { it.first.toDouble() }.toFloat()

    /**
     * With no entries, last() throws NoSuchElementException.
     */
    fun pick(): T {
        // Weights 1 and 3 give r in [0, 4): below 1 picks the first, else the second.
        var r = RandomSource.nextFloat() * totalWeight
        for ((weight, value) in entries) {
            if (r < weight) return value
            r -= weight
        }
        // Rounding can leave r just above the last weight.
        return entries.last().second
    }
}
