/*
 * Lays out a text field on a 400×400 renderer and checks line breaking, alignment, letter spacing,
 * colour and drop shadow. Expected widths are sums of glyph advances from the field's own font
 * metrics, so the checks do not depend on a particular font. Reading width or height runs the
 * layout, which is why some steps read field.width just before inspecting lineStarts or
 * lineWidths. Sprites exist only for drawn characters, so sprite indices skip the spaces at breaks
 * and the newlines.
 */
package text

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rendering.WallpaperRenderer
import rs.lib.mp.gl.display.DropShadow
import rs.lib.mp.pixi.DisplayObjectContainer

@RunWith(RobolectricTestRunner::class)
class TextFieldTest {
    /**
     * The renderer needs a created surface and a size before its stage's render context can make a
     * text field.
     */
    private val renderer = WallpaperRenderer().apply { onSurfaceCreated(); resize(400, 400) }
    private val field = TextFieldFactory.createTextField(renderer.stage.renderContext, FontStyle(0xff0000, 20))
    private val m = field.fontMetrics

    /**
     * The width a string takes without letter spacing, summed as Double and narrowed back to
     * Float.
     */
    private fun advance(s: String) = s.sumOf { m.getGlyph(it).advance.toDouble() }.toFloat()
    private fun x(i: Int) = field.sprites[i].x

    @Test
    fun layoutBreaksLinesByMaxWidthAndNewlinesAndLimitsLines() {
        field.text = "aaa bbb ccc"
        assertEquals(1f, field.height / m.getLineHeight(), 1e-4f)
        // One pixel more than "aaa bbb" fits two words but not the third, so "ccc" wraps and the
        // height becomes two line heights.
        field.setMaxWidth(advance("aaa bbb") + 1)
        assertEquals(2f, field.height / m.getLineHeight(), 1e-4f)
        // the space at the break gets no sprite: line 2 starts at sprite 7
        assertEquals(listOf(0, 7), field.lineStarts)
        // The first sprite of a line sits at its glyph's offset, so x restarts at the left margin.
        assertEquals(m.getGlyph('c').offsetX, x(7), 1e-4f)
        // A line's width ends at the right edge of its last sprite, not at that glyph's advance.
        assertEquals(x(6) + field.sprites[6].width, field.lineWidths[0], 1e-4f)
        // a word longer than the line stays whole on its own line
        field.setMaxWidth(advance("aa"))
        field.text = "aaaa b"
        assertEquals(listOf(0, 4), field.lineStarts.also { field.width })
        field.setMaxWidth(Float.NaN)
        field.text = "ab  \n\n cd\n"
        assertEquals(listOf(0, 2), field.lineStarts.also { field.width })
        assertEquals(x(1) + field.sprites[1].width, field.lineWidths[0], 1e-4f)
        // With one line allowed, the height is one line height and 'c' (sprite 2) is hidden rather
        // than removed.
        field.setMaxLines(1)
        assertEquals(m.getLineHeight(), field.height, 1e-4f)
        assertFalse(field.sprites[2].isVisible)
        field.text = ""
        assertEquals(0f, field.width, 0f)
        assertEquals(0f, field.height, 0f)
    }

    @Test
    fun alignmentLetterSpacingColourAndShadow() {
        field.text = "aaaa\nbb"
        // Alignment 1 centres: the shorter line moves right by half the width difference, and the
        // field is as wide as its widest line.
        field.alignment = 1
        field.width
        val w0 = field.lineWidths[0]
        val w1 = field.lineWidths[1]
        assertEquals(w0, field.width, 0f)
        assertEquals(m.getGlyph('b').offsetX + w0 / 2 - w1 / 2, x(4), 1e-4f)
        // Alignment 2 puts each line's right edge at x = 0, so sprite 0 starts at minus the line's
        // width.
        field.alignment = 2
        field.setLetterSpacing(3f)
        val spaced = field.width
        assertEquals(m.getGlyph('a').offsetX - field.lineWidths[0], x(0), 1e-4f)
        assertEquals(m.getGlyph('a').advance + 3f, x(1) - x(0), 1e-4f)
        // Four glyphs have three gaps, so 3f of spacing adds 3 × 3 = 9 to the width.
        assertEquals(w0 + 9f, spaced, 1e-4f)
        // the style's colour multiplies the glyphs
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), field.colorTransform.copyOf(3), 0f)
        field.setColorIndex(2)
        assertEquals(2, field.sprites[0].getColorIndex())
        field.setShadow(DropShadow(2f, 3f, 0x000080, 0.5f))
        // Shadows are built when a frame is drawn, so the field must be on the stage before
        // drawFrame.
        renderer.stage.addChild(field)
        renderer.drawFrame()
        val shadows = field.children[0] as DisplayObjectContainer
        // One shadow per sprite: "aaaa\nbb" draws six glyphs.
        assertEquals(6, shadows.children.size)
        val s = shadows.children[5] as rs.lib.mp.pixi.NamedTextureRegion
        assertEquals(field.sprites[5].x + 2f, s.x, 1e-4f)
        assertEquals(field.sprites[5].y + 3f, s.y, 1e-4f)
        assertEquals(0x000080, s.color)
        assertEquals(0.5f, s.alpha, 0f)
        field.text = "ab"
        renderer.drawFrame()
        // Shrinking the text hides the surplus shadow copies instead of removing them.
        assertFalse(shadows.children[2].isVisible)
        field.setShadow(null)
        renderer.drawFrame()
        assertFalse(shadows.children[0].isVisible)
        // The style-only factory takes the same render context the field above was made with as
        // its font manager.
        assertSame(renderer.stage.renderContext, TextFieldFactory.createTextFieldWithStyle(FontStyle(0, 12)).fontManager)
    }
}
