package text

/**
 * How a text is drawn: its colour (0xRRGGBB) and its font size in pixels. Equal styles share one
 * FontMetrics in a FontManager.
 */
data class FontStyle(val color: Int, val size: Int)
