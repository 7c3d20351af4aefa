package app.ui.skin

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.NamedTextureRegion

/** An arrow sprite, turned by rotation and tinted by setColor. */
class Arrow(val texture: NamedTextureRegion) : DisplayObjectContainer() {
    init {
        addChild(texture)
    }

    fun setColor(color: Int) {
        // Multiplies the texture's colour, so a white texture takes the given colour exactly.
        Skin.tint(texture, color)
    }
}
