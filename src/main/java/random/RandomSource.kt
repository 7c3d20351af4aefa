package random

import kotlin.random.Random

/**
 * The shared unseeded source of random numbers for the scene.
 */
object RandomSource {
    /**
     * Random.Default is unseeded, so draws differ on every launch.
     */
    private val random = Random.Default

    /** A uniform value in [0, 1). */
    fun nextFloat(): Float = random.nextFloat()
}
