package rs.lib.mp.pixi

/**
 * A sprite made from a (possibly absent) texture region, usually found by name in an atlas.
 * [scaleMode] is how its texture is sampled when scaled (0 nearest, 1 linear, 2 linear with
 * mipmaps); filtering false starts it at nearest, true at linear.
 */
class NamedTextureRegion @JvmOverloads constructor(
    region: TextureRegion?,
    filtering: Boolean = true
) : Sprite(region) {
    /**
     * Set from filtering at construction, but any mode can be set later, including 2 for mipmaps.
     */
    var scaleMode = if (filtering) 1 else 0

    private var channel = 0

    /** The texture's colour channel this sprite's pixels are in (glyph pages pack per channel). */
    fun getColorIndex(): Int = channel

    /**
     * Any value is stored as given; there is no range check.
     */
    fun setColorIndex(value: Int) {
        channel = value
    }
}
