package core

/**
 * Divides clock time for time-driven motion; 1 at normal speed, below 1 speeds motion up.
 */
object TimeScale {
    /**
     * At 0.5, motion runs twice as fast.
     */
    @JvmField
    var divisor = 1.0
}
