package rs.lib.mp.pixi

/**
 * 4x4 matrices as column-major float arrays, as GL takes them.
 */
object Matrix {
    /** A new identity matrix. */
    fun create(): FloatArray = FloatArray(16).also {
        // Ones on the diagonal at 0, 5, 10, 15; the rest stay 0.
        it[0] = 1f
        it[5] = 1f
        it[10] = 1f
        it[15] = 1f
    }
}
