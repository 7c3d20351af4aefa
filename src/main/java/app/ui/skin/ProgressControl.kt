package app.ui.skin

import rs.lib.mp.pixi.DisplayObject
import text.FontStyle

/** A progress bar of barHeight over its background skin, with its text in textFont. */
class ProgressControl : Control() {
    var barHeight = 0f
        set(value) {
            field = value
            invalidate()
        }
    var textFont: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
    var backgroundSkin: DisplayObject? = null
        set(value) {
            // The background goes in at index 0, below other children.
            field = swapChild(field, value, 0)
        }

    override fun doLayout() {
        // Stretched over the control on each layout, and always visible.
        backgroundSkin?.let { layoutSkin(it, true) }
    }
}
