package text

import font.FontEngine
import rs.lib.mp.pixi.TextureRegion

/**
 * Measures of one font size: the line and each glyph. Glyphs are measured once and kept, each with
 * its cell on a glyph page of the FontManager.
 */
class FontMetrics(private val fontManager: FontManager, val size: Float) {
    class Glyph(
        @JvmField val advance: Float,
        @JvmField val offsetX: Float,
        /** The glyph's top relative to the baseline (negative above it). */
        @JvmField val offsetY: Float,
        @JvmField val texture: TextureRegion,
    )

    /**
     * line[0] is the ascent as a positive height, which getBaseline negates.
     */
    private val line = FontEngine.lineMetrics(size)
    private val glyphs = HashMap<Char, Glyph>()

    /** Ascent plus descent plus leading. */
    fun getLineHeight(): Float = line[0] + line[1] + line[2]

    /** The top of a line measured from its baseline, so negative (as Paint's ascent). */
    fun getBaseline(): Float = -line[0]

    fun getGlyph(ch: Char): Glyph =
        glyphs.getOrPut(ch) {
            // m holds advance, offsetX, offsetY, then the cell width and height. Each character is
            // measured and given a cell once; later calls reuse it.
            val m = FontEngine.glyph(size, ch)
            Glyph(m[0], m[1], m[2], fontManager.allocateGlyph(m[3], m[4]))
        }
}
