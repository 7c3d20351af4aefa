package rs.lib.mp.pixi

/**
 * Scale of textures made for a texture level or density id; levels use the density bucket ids
 * of [Dpi], so level 4 (xxhdpi) is 3 and level 5 is 4.
 */
object TextureScale {
    /**
     * Both go through Dpi, so a level and a density id of equal value give the same scale.
     */
    fun forLevel(level: Int): Float = Dpi.getScale(level)

    fun forDpiId(id: Int): Float = Dpi.getScale(id)
}
