package rs.lib.mp.pixi

/**
 * A texture's size in pixels.
 */
class TextureSize(@JvmField val width: Int, @JvmField val height: Int)
