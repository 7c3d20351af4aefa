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
            field?.let { removeChild(it) }
            field = value
            value?.let { addChildAt(it, 0) }
            invalidate()
        }

    override fun doLayout() {
        backgroundSkin?.let { layoutSkin(it, true) }
    }
}
