package app.ui.skin

import text.FontStyle

/** A pill whose text is drawn in font. */
class ColorControl : Control() {
    /**
     * Changing the font invalidates, so the next layout applies it.
     */
    var font: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
}
