package yo.lib.mp.gl.landscape.parts

import rs.lib.mp.pixi.Sprite

/**
 * The ground, reaching from [nearDistance] at its bottom edge to its distance at the top. A
 * ground sprite is lit by vertex, far light at the top and near light at the bottom; other ground
 * is tinted as a whole.
 */
open class GroundPart(path: String, private val nearDistance: Float, distance: Float) : TapGroundPart(path, distance) {
    /** Whether taps on the ground are reported by onTap. */
    var isTapEnabled: Boolean
        get() = interactive
        set(value) {
            interactive = value
        }

    /**
     * Null and non-sprite dobs go to the parent's update. A sprite gets only its vertex colours,
     * far at the top and near at the bottom.
     */
    override fun doUpdate() {
        val sprite = dob as? Sprite
        if (sprite == null) {
            super.doUpdate()
            return
        }
        setDistanceVertexColors(sprite, distance, nearDistance, material)
    }
}
