package app.ui.skin

import text.FontStyle

/** A header panel with a primary and a secondary text line. */
class BackgroundControl : Control() {
    /**
     * Each font setter invalidates, so the next layout picks the change up.
     */
    var primaryFont: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
    var secondaryFont: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
    var secondaryColor: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
}
