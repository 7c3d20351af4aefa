package gradient

/**
 * One stop of a colour gradient: 0xRRGGBB [color] with [alpha] at [position].
 */
class ColorStop(@JvmField var color: Int, @JvmField var position: Float, @JvmField var alpha: Float) {
    /**
     * color carries RGB only; sample never reads its top byte.
     */
    fun setColor(value: Int) {
        color = value
    }

    fun setPosition(value: Float) {
        position = value
    }

    fun setAlpha(value: Float) {
        alpha = value
    }
}
