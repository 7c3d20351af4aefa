/*
 * Stand-in for the device's font engine (Skia behind android.graphics.Paint), which does not
 * measure under Robolectric on this machine. It measures glyphs of Debian's DejaVu Sans
 * (fonts-dejavu-core) with java.awt.
 */
package font

import java.awt.Font
import java.awt.font.FontRenderContext
import java.io.File

object FontEngine {
    private const val PATH = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"
    private val base: Font by lazy { Font.createFont(Font.TRUETYPE_FONT, File(PATH)) }
    private val frc = FontRenderContext(null, true, true)

    /** Ascent, descent and leading of the font at the size, in pixels. */
    fun lineMetrics(size: Float): FloatArray {
        val m = base.deriveFont(size).getLineMetrics("Hg", frc)
        return floatArrayOf(m.ascent, m.descent, m.leading)
    }

    /** Advance, left bearing, top (negative above the baseline), width and height of one glyph. */
    fun glyph(size: Float, ch: Char): FloatArray {
        val gv = base.deriveFont(size).createGlyphVector(frc, charArrayOf(ch))
        val gm = gv.getGlyphMetrics(0)
        val b = gm.bounds2D
        return floatArrayOf(gm.advance, b.x.toFloat(), b.y.toFloat(), b.width.toFloat(), b.height.toFloat())
    }
}
