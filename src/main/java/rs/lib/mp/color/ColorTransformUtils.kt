package rs.lib.mp.color

/**
 * Every call returns a new array, so callers may change it freely.
 */
object ColorTransformUtils {
    /** A new identity colour transform (layout in [ColorMatrices]). */
    fun create(): FloatArray = ColorMatrices.identity()
}
