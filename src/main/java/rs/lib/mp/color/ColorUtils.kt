package rs.lib.mp.color

/**
 * Colour helpers on packed 0xRRGGBB ints, rgba float arrays and colour transforms (layout in
 * [ColorMatrices]).
 */
object ColorUtils {
    /**
     * This returns a new array on each call.
     */
    fun identityTransform(): FloatArray = ColorMatrices.identity()

    /** Makes [transform] paint everything in [color]: multipliers 0, offsets the colour. */
    fun fill(transform: FloatArray, color: Int) {
        transform[0] = 0f
        transform[1] = 0f
        transform[2] = 0f
        // The alpha multiplier stays 1, so the fill keeps the source alpha.
        transform[3] = 1f
        transform[4] = (color shr 16 and 0xff) / 255f
        transform[5] = (color shr 8 and 0xff) / 255f
        transform[6] = (color and 0xff) / 255f
        transform[7] = 0f
    }

    /**
     * Turns [transform] into [transform] followed by [then], e.g. a fill tinted by a light
     * transform.
     */
    fun multiply(transform: FloatArray, then: FloatArray) {
        for (i in 0 until 4) {
            // (c*m1 + o1)*m2 + o2 gives multiplier m1*m2 and offset o1*m2 + o2.
            transform[i + 4] = transform[i + 4] * then[i] + then[i + 4]
            transform[i] *= then[i]
        }
    }

    /** Multiplies the r, g and b channels, e.g. 0xff8000 by 0x808080 gives 0x804000; a's alpha byte stays. */
    fun multiply(a: Int, b: Int): Int {
        // Integer division truncates: 0xff * 0x80 / 255 is 0x80, and 0x80 * 0x80 / 255 is 64,
        // which is 0x40.
        val r = (a shr 16 and 0xff) * (b shr 16 and 0xff) / 255
        val g = (a shr 8 and 0xff) * (b shr 8 and 0xff) / 255
        val bl = (a and 0xff) * (b and 0xff) / 255
        // -0x1000000 is 0xff000000 as an Int, so this keeps a's top byte.
        return (a and -0x1000000) or (r shl 16) or (g shl 8) or bl
    }

    /** Writes [color] into [rgba] as r, g, b premultiplied by [alpha], then alpha. */
    fun setTint(rgba: FloatArray, color: Int, alpha: Float) {
        // For example, 0xff0000 at alpha 0.5 gives 0.5, 0, 0, 0.5.
        rgba[0] = (color shr 16 and 0xff) / 255f * alpha
        rgba[1] = (color shr 8 and 0xff) / 255f * alpha
        rgba[2] = (color and 0xff) / 255f * alpha
        rgba[3] = alpha
    }
}
