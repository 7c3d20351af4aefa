package rs.lib.mp.pixi

/**
 * A sprite whose region can be switched, as frames of an animation.
 */
open class TextureSprite(region: TextureRegion) : Sprite(region) {
    /**
     * Only the region changes; the size follows the new region's frame.
     */
    fun setRegion(region: TextureRegion) {
        texture = region
    }
}
