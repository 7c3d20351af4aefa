package rs.lib.mp.pixi

/**
 * A texture load for a renderer. It fills targetTexture when one is given, else a new empty
 * texture it makes at once, so its texture is never null.
 */
abstract class TextureLoader(protected val renderer: MpPixiRenderer, targetTexture: PixiTexture?) : TextureLoadTask() {
    init {
        // A 0x0 texture adds no memory to the stats; upload counts the real size later.
        texture = targetTexture ?: PixiTexture(renderer.stats, 0, 0, 4, 0, 0)
    }
}
