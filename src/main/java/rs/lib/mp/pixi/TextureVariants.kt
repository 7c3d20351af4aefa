package rs.lib.mp.pixi

/**
 * Folders of the texture variants by variant index (TextureAtlasLoadTask.variant), one for each
 * density bucket id of [Dpi].
 */
object TextureVariants {
    /**
     * The order must match the Dpi bucket ids: index 0 is ldpi and 5 is xxxhdpi.
     */
    @JvmField
    val dirs = arrayOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")
}
