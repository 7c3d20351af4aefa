package rs.lib.mp.pixi

/**
 * Folders of the texture variants by variant index (TextureAtlasLoadTask.variant).
 */
object TextureVariants {
    @JvmField
    val dirs = arrayOf("low", "medium", "high")
}
