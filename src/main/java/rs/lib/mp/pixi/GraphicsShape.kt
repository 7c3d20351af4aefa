package rs.lib.mp.pixi

/**
 * A container drawn as a filled rectangle of its size in [color] (0xRRGGBB), below its children.
 */
class GraphicsShape : DisplayObjectContainer() {
    private val fill = FilledRect()

    var color: Int = 0xffffff
        set(value) {
            field = value
            fill.setColor(value)
        }

    var width: Float
        get() = fill.width
        set(value) {
            fill.width = value
        }

    var height: Float
        get() = fill.height
        set(value) {
            fill.height = value
        }

    init {
        // The initial value does not run the setter, so the default white is applied here.
        fill.setColor(color)
        // Added first, so the fill draws below any children added later.
        addChild(fill)
    }
}
