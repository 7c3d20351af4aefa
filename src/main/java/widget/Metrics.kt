package widget

import app.ui.skin.ColorScheme
import text.FontStyle
import kotlin.math.roundToInt

/** Screen metrics of a stage: density (pixels per dp), UI scale and the font styles for them. */
abstract class Metrics {
    abstract val density: Float
    abstract val uiScale: Float

    /** The font styles at the UI scale. */
    class FontStyles(uiScale: Float) {
        /**
         * Size 16 at UI scale 1; scale 1.5 gives 24.
         */
        val defaultStyle = FontStyle(ColorScheme.primary, (16 * uiScale).roundToInt())
    }

    /**
     * A new FontStyles on each call, built from the current uiScale.
     */
    fun getFonts(): FontStyles = FontStyles(uiScale)
}
