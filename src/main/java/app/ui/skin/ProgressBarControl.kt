package app.ui.skin

import text.FontStyle

/** A progress panel whose text is drawn in textStyle. */
class ProgressBarControl : Control() {
    /**
     * Changing the style invalidates, so the next layout applies it.
     */
    var textStyle: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
}
