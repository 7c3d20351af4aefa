package rs.lib.mp.pixi

/**
 * Android's density buckets by id: 0 ldpi, 1 mdpi (the base, scale 1), 2 hdpi, 3 xhdpi,
 * 4 xxhdpi, 5 xxxhdpi.
 */
object Dpi {
    /**
     * Indexed by bucket id; an id outside 0..5 throws.
     */
    private val scales = floatArrayOf(0.75f, 1f, 1.5f, 2f, 3f, 4f)

    /** The density scale of a bucket id, relative to mdpi. */
    fun getScale(id: Int): Float = scales[id]
}
