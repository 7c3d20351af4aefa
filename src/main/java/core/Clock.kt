package core

/**
 * The animation clock: milliseconds of [Time.now], and the factor that scales tick deltas
 * (1 at normal speed).
 */
object Clock {
    /**
     * 1 leaves deltas as they are; 2 doubles them.
     */
    @JvmField
    var tickScale = 1f

    @JvmStatic
    fun now(): Long = Time.now()
}
