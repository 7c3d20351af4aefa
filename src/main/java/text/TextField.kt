/*
 * Lays out a string as one glyph sprite per character, using the current style's font metrics,
 * wrapping lines at maxWidth and stopping at maxLines, and can mirror the visible glyphs into
 * offset shadow sprites. Setters only mark the layout dirty; layoutText then runs lazily, when
 * width or height is read or in doUpdateTransform. Each layout sets shadowDirty, so the shadow is
 * rebuilt afterwards. Glyph and shadow sprites are pooled, reused by position and hidden when not
 * needed. While on stage, a font manager change also marks the layout dirty.
 */
package text

import core.Diagnostics
import java.util.ArrayList
import kotlin.math.max
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.DropShadow
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.NamedTextureRegion
import rs.lib.mp.pixi.Resizable
import math.MathUtil
import util.TextUtil

open class TextField(val fontManager: FontManager, text: String, style: FontStyle) : DisplayObjectContainer(), Resizable {

    /**
     * Character range in text with start inclusive and end exclusive, filled by findLineBreak.
     */
    class Span {
        @JvmField
        var start: Int = 0
        @JvmField
        var end: Int = 0
    }

    var text: String = text
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }
    @JvmField
    var style: FontStyle = style
    /**
     * Set by every layout-affecting setter and by font changes; cleared only after layoutText
     * runs.
     */
    private var layoutDirty: Boolean = false
    @JvmField
    var shadowDirty: Boolean = false

    private var shadow: DropShadow? = null

    override var width: Float = 0f
    get() {
        // Reading the size forces a pending layout, so measurements are current even before the
        // next transform update.
        if (layoutDirty) {
            layoutText()
            layoutDirty = false
        }
        return field
    }
    set(value) {
        if (field == value) return
        field = value
    }

    override var height: Float = 0f
    get() {
        if (layoutDirty) {
            layoutText()
            layoutDirty = false
        }
        return field
    }
    set(value) {
        if (field == value) return
        field = value
    }

    private var letterSpacing = 0f
    /**
     * -1 means no line limit; otherwise layout stops once this many lines are placed.
     */
    private var maxLines: Int = -1
    @JvmField
    var colorIndex = 1
    @JvmField
    var colors = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
    var multColor: Int = 0xffffff
        set(value) {
            // Splits 0xRRGGBB into normalized channels, e.g. 0xff8000 gives 1.0, about 0.502 and
            // 0.0; only these three entries are copied into the color transform.
            field = value
            colors[0] = ((value shr 16) and 0xff) / 255f
            colors[1] = ((value shr 8) and 0xff) / 255f
            colors[2] = (value and 0xff) / 255f
            colors.copyInto(requestColorTransform(), 0, 0, 3)
            applyColorTransform()
        }
    /**
     * NaN disables wrapping in findLineBreak.
     */
    private var maxWidth = Float.NaN
    @JvmField
    var alignment = -1
    private val invalidateListener = object: EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            this@TextField.invalidate()
        }
    }
    /**
     * Holds sprite indexes, not text indexes: the first sprite of each line.
     */
    val lineStarts = ArrayList<Int>()
    val lineWidths = ArrayList<Float>()
    val lineRange = Span()
    val sprites = ArrayList<NamedTextureRegion>()
    private val shadowSprites = ArrayList<NamedTextureRegion>()
    val spriteContainer = DisplayObjectContainer()
    private var shadowContainer: DisplayObjectContainer? = null

    val fontMetrics: FontMetrics
    get() = fontManager.getFontMetrics(style)

    init {
        isUpdateEnabled = true
        addChild(spriteContainer)
        setStyle(style)
    }

    // Finds the next line span starting at [from], skipping leading blanks; returns false when nothing is left.
    private fun findLineBreak(from: Int, to: Int, metrics: FontMetrics, span: Span): Boolean {
        val maxWidth = this.maxWidth
        // Leading spaces and line breaks are skipped; if only blanks remain, start stays at to and
        // no line is returned.
        var start = to
        for (i in from until to) {
            val ch = text[i]
            if (ch != ' ' && ch != '\n' && ch != '\r') {
                start = i
                break
            }
        }
        if (start >= to) {
            return false
        }
        var width = 0.0f
        for (k in start until to) {
            var ch = text[k]
            if (ch == '\n' && start <= k) {
                // text[start] is not blank, so this backward scan always returns, ending the span
                // after the last non-blank character before the newline; the next call skips the
                // newline as a leading blank.
                for (n in k downTo start) {
                    ch = text[n]
                    if (ch == '\r' || ch == ' ' || ch == '\n') {
                        continue
                    }
                    span.start = start
                    span.end = n + 1
                    return true
                }
            }
            val glyph = metrics.getGlyph(ch)
            width += glyph.advance
            // Example with advances of 10 and maxWidth 35 on "ab cd": the width passes 35 at 'c'
            // (40); if 'c' is not breakable, the backward scan finds the space at index 2 and
            // returns "ab" as 0..2.
            if (!maxWidth.isNaN() && width > maxWidth) {
                if (TextUtil.isBreakableChar(ch)) {
                    span.start = start
                    span.end = k
                    // Keeps a span at least one character long when a single glyph is already
                    // wider than maxWidth.
                    if (start == k) span.end = k + 1
                    return true
                }
                // If no space, hyphen, slash or dot is found, scanning continues and the line
                // grows past maxWidth until a later character allows a break or the text ends.
                for (j in k - 1 downTo start + 1) {
                    val ch1 = text[j]
                    if (' ' == ch1 || '-' == ch1 || '/' == ch1 || '.' == ch1) {
                        span.start = start
                        span.end = j
                        return true
                    }
                }
            }
        }
        // Reached when the rest of the text fits (or wrapping is off): everything from start to
        // the end is one line.
        span.start = start
        span.end = to
        return true
    }

    private fun invalidate() {
        layoutDirty = true
    }

    private fun updateShadow() {
        val shadow = this.shadow
        if (shadow == null) {
            val n = shadowSprites.size
            for (i in 0 until n) {
                shadowSprites[i].visible = false
            }
            return
        }
        var visibleCount = 0
        val nSprites = sprites.size
        // Counts only the leading run of visible sprites; layoutText leaves the visible glyphs as
        // a contiguous prefix of the pool.
        for (i in 0 until nSprites) {
            if (!sprites[i].visible) {
                break
            }
            visibleCount++
        }

        val nShadowSprites: Int = shadowSprites.size
        for (i in 0 until visibleCount) {
            val sprite: NamedTextureRegion = sprites[i]
            val r = sprite.getTexture()
            val isNew = i >= nShadowSprites
            if (isNew) {
                val ss = NamedTextureRegion(r)
                shadowSprites.add(ss)
                var c = shadowContainer
                if (c == null) {
                    c = DisplayObjectContainer()
                    // Inserted at index 0, ahead of spriteContainer in child order.
                    addChildAt(c, 0)
                    shadowContainer = c
                }
                c.addChild(ss)
            }
            val shadowTextureRegion = shadowSprites[i]
            if (!isNew) {
                shadowTextureRegion.setTexture(r)
            }
            // Each shadow copies its glyph's texture, position and scale, shifted by the shadow
            // offset and tinted with the shadow's color and alpha.
            shadowTextureRegion.x = (sprite.x + shadow.offsetX)
            shadowTextureRegion.y = (sprite.y + shadow.offsetY)
            shadowTextureRegion.scaleX = sprite.scaleX
            shadowTextureRegion.scaleY = sprite.scaleY
            shadowTextureRegion.color = shadow.color
            shadowTextureRegion.alpha = shadow.alpha
            shadowTextureRegion.visible = true
        }
        // Shadow sprites left from a longer text are hidden rather than removed, so they can be
        // reused.
        if (nShadowSprites > visibleCount) {
            for (i in visibleCount until nShadowSprites) {
                shadowSprites[i].visible = false
            }
        }
    }

    override fun doStageAdded() {
        // Pairs with doStageRemoved so the listener is only attached while on stage.
        fontManager.getOnChange().add(invalidateListener)
    }

    override fun doStageRemoved() {
        fontManager.getOnChange().remove(invalidateListener)
    }

    override fun doUpdateTransform() {
        // Layout must come first because it marks the shadow dirty and moves the glyphs the shadow
        // copies.
        if (layoutDirty) {
            layoutText()
            layoutDirty = false
        }
        if (shadowDirty) {
            updateShadow()
            this.shadowDirty = false
        }
    }

    fun getMaxWidth(): Float {
        return maxWidth
    }

    fun setColorIndex(value: Int) {
        colorIndex = value
        sprites.forEach { it.setColorIndex(value) }
    }

    fun setLetterSpacing(value: Float) {
        if (letterSpacing == value) {
            return
        }
        letterSpacing = value
        invalidate()
    }

    fun setMaxLines(value: Int) {
        if (maxLines == value) {
            return
        }
        maxLines = value
        invalidate()
    }

    fun setMaxWidth(value: Float) {
        if (MathUtil.isEqual(maxWidth, value)) {
            return
        }
        maxWidth = value
        invalidate()
    }

    fun setShadow(value: DropShadow?) {
        if (shadow == value) {
            return
        }
        shadow = value
        shadowDirty = true
    }

    fun setStyle(value: FontStyle) {
        style = value
        invalidate()
    }

    override fun setSize(newWidth: Float, newHeight: Float) {
        // Delegates to the Resizable default rather than the container's implementation.
        super<Resizable>.setSize(newWidth, newHeight)
    }

    open fun layoutText() {
        val textLength = text.length
        lineStarts.clear()
        lineWidths.clear()
        val nSprites = sprites.size
        val metrics: FontMetrics = fontMetrics
        val lineHeight = metrics.getLineHeight()
        var start = 0
        var spriteIndex = 0
        var y = 0f
        var maxLineWidth = 0f

        // Each iteration places one line; start moves to the end of the previous span.
        while (findLineBreak(start, textLength, metrics, lineRange)) {
            lineStarts.add(spriteIndex)
            var x = 0f
            var lineWidth = 0f
            for (j in lineRange.start until lineRange.end) {
                val ch = text[j]
                val glyph = metrics.getGlyph(ch)
                // spriteIndex counts glyph sprites across all lines; sprites are reused by position
                // and only appended once the existing pool runs out.
                val isNew = spriteIndex >= nSprites
                if (isNew) {
                    val ntr = NamedTextureRegion(glyph.texture, true)
                    ntr.setColorIndex(colorIndex)
                    sprites.add(ntr)
                    spriteContainer.addChild(ntr)
                }
                val sprite = sprites[spriteIndex]
                if (!isNew) {
                    sprite.setTexture(checkNotNull(glyph.texture))
                }

                // The glyph's offset applies to the sprite position only, while the pen advances
                // by the glyph advance plus letterSpacing.
                sprite.x = x + glyph.offsetX
                // Shifts up by the baseline so each line's glyphs are positioned relative to its
                // top y.
                sprite.y = -metrics.getBaseline().toFloat() + y + glyph.offsetY
                sprite.visible = true
                x += glyph.advance + letterSpacing
                // The line width is the right edge of its last sprite, so trailing advance and
                // letter spacing are not included.
                lineWidth = sprite.x + sprite.width
                spriteIndex++
            }
            y += lineHeight
            try {
                lineWidths.add(lineWidth)
            } catch (e: Exception) {
                Diagnostics.setFloat("posY", y)
                Diagnostics.setString("textToMeasure", text)
                Diagnostics.reportException(IllegalStateException("TextField.OutOfMemoryError"))
            }
            // Caps layout at 1000 lines, reporting diagnostics and keeping what has been placed.
            if (lineWidths.size > 1000) {
                Diagnostics.setFloat("posY", y)
                Diagnostics.setString("textToMeasure", text)
                Diagnostics.reportException(IllegalStateException("LineWidths.size() is too long"))
                break
            }
            maxLineWidth = max(lineWidth, maxLineWidth)
            start = lineRange.end
            // Drops a single space left at a wrap point so the next line does not begin with it.
            if (start < text.length && text[start] == ' ') {
                start++
            }
            if (maxLines != -1 && lineStarts.size >= maxLines) {
                break
            }
        }
        // Surplus pooled sprites from earlier, longer text are hidden, not removed.
        if (nSprites > spriteIndex) {
            for (i in spriteIndex until nSprites) {
                sprites[i].visible = false
            }
        }
        shadowDirty = true
        var alignment = alignment
        // -1 and 0 both leave lines left-aligned at x 0.
        if (alignment == -1) alignment = 0
        if (alignment != 0) {
            // Sentinel entry so line i spans sprites lineStarts[i] until lineStarts[i + 1]; it
            // stays in lineStarts after this layout.
            lineStarts.add(spriteIndex)
            val nLines = lineStarts.size - 1

            for (i in 0 until nLines) {
                var ls = lineStarts[i]
                var le = lineStarts[i + 1]
                var lw = lineWidths[i]
                // Alignment 2 shifts each line left by its own width; any other non-zero value centers it.
                var dx = if (alignment == 2) {
                    -lw
                } else {
                    // Example: maxLineWidth 100 and a line of width 60 give dx = 50 - 30 = 20.
                    maxLineWidth / 2 - lw / 2
                }
                for (j in ls until le) {
                    sprites[j].x += dx
                }
            }
        }
        // Assigned through the setters, so the getters return these without further layout.
        width = maxLineWidth
        height = y
    }
}
