package rs.lib.mp.pixi

/**
 * A texture's size in pixels.
 */
class TextureSize(@JvmField var width: Int, @JvmField var height: Int)
