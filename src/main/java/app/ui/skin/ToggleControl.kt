package app.ui.skin

import rs.lib.mp.pixi.DisplayObject
import text.FontStyle

/**
 * A two-sided toggle: the toggle skin (its focus variant while focused) over the control's skin,
 * the value text in the font and the caption in the label font.
 */
class ToggleControl : Control() {
    var toggleSkin: DisplayObject? = null
        set(value) {
            // Both toggle skins go on top and are left out of the layout, so they don't affect its
            // placement.
            field = swapChild(field, value, inLayout = false)
        }
    var focusToggleSkin: DisplayObject? = null
        set(value) {
            field = swapChild(field, value, inLayout = false)
        }
    var focusedColor = 0xffffff
    private var font: FontStyle? = null
    private var labelFont: FontStyle? = null

    fun setFont(value: FontStyle) {
        font = value
        invalidate()
    }

    fun setLabelFont(value: FontStyle) {
        labelFont = value
        invalidate()
    }

    override fun doLayout() {
        // With no focus toggle skin, the normal one stays shown while focused.
        val focused = isFocused && focusToggleSkin != null
        toggleSkin?.let { layoutSkin(it, !focused) }
        // layoutSkin also updates a Skin or ToggleSkin with the focus state.
        focusToggleSkin?.let { layoutSkin(it, focused) }
    }
}
