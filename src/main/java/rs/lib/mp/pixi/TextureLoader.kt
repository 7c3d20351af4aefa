package rs.lib.mp.pixi

/** A texture load for a renderer; it fills targetTexture when one is given. */
abstract class TextureLoader(protected val renderer: MpPixiRenderer, targetTexture: PixiTexture?) : TextureLoadTask() {
    init {
        texture = targetTexture
    }
}
