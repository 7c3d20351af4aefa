package evtalor

/**
 * A stretch of ground horses walk along, from [left] to [right] at depth line [y], in vector
 * pixels.
 */
class HorseArea(val left: Float, val right: Float, val y: Float) {
    /** The horses on the area now. */
    var horseCount = 0
        private set

    fun onHorseAdded() {
        // Not checked against any limit.
        horseCount++
    }

    fun onHorseRemoved() {
        // Not clamped: an extra remove takes the count below zero.
        horseCount--
    }
}
