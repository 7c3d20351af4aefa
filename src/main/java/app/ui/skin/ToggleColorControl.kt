package app.ui.skin

import rs.lib.mp.pixi.DisplayObjectContainer

/** A colour toggle: its skin with fillSkin over it, stretched to the control. */
class ToggleColorControl : Control() {
    var fillSkin: DisplayObjectContainer? = null
        set(value) {
            // The fill is added on top of the skin.
            field = swapChild(field, value)
        }

    override fun doLayout() {
        // Stretched over the control on each layout, and always visible.
        fillSkin?.let { layoutSkin(it, true) }
    }
}
