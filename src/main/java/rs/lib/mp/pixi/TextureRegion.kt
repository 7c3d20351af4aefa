/*
 * Pairs a texture with the Rect of it to draw. Atlases pass a stored region rectangle, while the
 * one-argument constructor sizes the frame from the texture through TextureSizeFrame.
 */
package rs.lib.mp.pixi

class TextureRegion {
    val frame: Rect
    val texture: PixiTexture

    constructor(texture: PixiTexture, frame: Rect) {
        this.texture = texture
        this.frame = frame
    }

    constructor(texture: PixiTexture) : this(texture, TextureSizeFrame(texture))

    // Frame whose size always follows the texture; size changes are ignored
    private class TextureSizeFrame(private val texture: PixiTexture) : Rect() {
        override fun getWidth(): Float = texture.width

        override fun getHeight(): Float = texture.height

        override fun setWidth(v: Float) {
        }

        override fun setHeight(v: Float) {
        }
    }
}
