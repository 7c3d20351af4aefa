package rs.lib.mp.pixi

/**
 * An object with a settable size.
 */
interface Resizable {
    var width: Float
    var height: Float

    /**
     * Width is set before height, through the properties, so an implementer's setters run in that
     * order.
     */
    fun setSize(newWidth: Float, newHeight: Float) {
        width = newWidth
        height = newHeight
    }
}
