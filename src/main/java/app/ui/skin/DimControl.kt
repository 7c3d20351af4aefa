package app.ui.skin

import rs.lib.mp.pixi.GraphicsShape

/** A dimming fill of the given colour over the control's size. */
class DimControl : Control() {
    private val fill = GraphicsShape()
    var color: Int
        get() = fill.color
        set(value) {
            fill.color = value
        }

    init {
        addChild(fill)
    }

    override fun doLayout() {
        // The fill follows the control's size on every layout.
        fill.width = width
        fill.height = height
    }
}
