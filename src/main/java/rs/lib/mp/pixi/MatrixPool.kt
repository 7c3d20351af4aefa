package rs.lib.mp.pixi

import rs.lib.mp.color.ColorMatrices

/**
 * Hands out scratch colour matrices (identity on obtain) for one-off colour computations.
 */
class MatrixPool {
    /**
     * Each call returns ColorMatrices.identity(); nothing is ever given back to the pool.
     */
    fun obtainArray(): FloatArray = ColorMatrices.identity()
}
