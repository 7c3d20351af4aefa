package text

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.PixiTexture
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureRegion
import kotlin.math.ceil

/**
 * Hands out FontMetrics by style and packs glyph cells row by row onto glyph pages. When the stage
 * root changes the pages and metrics are dropped and onChange tells the text fields to lay out
 * again.
 */
abstract class FontManager {
    private val onChange = EventDispatcher<EventBase>()
    private val metrics = HashMap<Int, FontMetrics>()
    private val pages = ArrayList<PixiTexture>()
    private var rowX = 0f
    private var rowY = 0f
    private var rowHeight = 0f

    protected abstract fun createPage(size: Int): PixiTexture

    fun getOnChange(): EventDispatcher<EventBase> = onChange

    /**
     * Keyed by size only, so styles that differ only in colour share one FontMetrics.
     */
    fun getFontMetrics(style: FontStyle): FontMetrics = metrics.getOrPut(style.size) { FontMetrics(this, style.size.toFloat()) }

    /** A cell of the given size on the current page; a new page is started when it is full. */
    fun allocateGlyph(width: Float, height: Float): TextureRegion {
        // One pixel of padding right and below keeps a gap between neighbouring cells; e.g. 10.2
        // wide takes 12.
        val w = ceil(width) + 1
        val h = ceil(height) + 1
        // Too wide for the row: a new row starts below the tallest cell of this one.
        if (rowX + w > PAGE_SIZE) {
            rowX = 0f
            rowY += rowHeight
            rowHeight = 0f
        }
        // The first glyph, or one below the page's end, starts a fresh page at its top left.
        if (pages.isEmpty() || rowY + h > PAGE_SIZE) {
            pages.add(createPage(PAGE_SIZE))
            rowX = 0f
            rowY = 0f
            rowHeight = 0f
        }
        // The region keeps the unpadded size; only the cursor moves by the padded one.
        val region = TextureRegion(pages.last(), Rect(rowX, rowY, width, height))
        rowX += w
        rowHeight = maxOf(rowHeight, h)
        return region
    }

    fun setStageRoot(atlas: TextureAtlas) {
        // Pages are disposed before listeners hear, so text fields that lay out again get new
        // cells.
        clear()
        onChange.dispatch(EventBase("change"))
    }

    fun dispose() {
        clear()
    }

    private fun clear() {
        metrics.clear()
        pages.forEach { it.dispose() }
        pages.clear()
        rowX = 0f
        rowY = 0f
        rowHeight = 0f
    }

    companion object {
        const val PAGE_SIZE = 1024
    }
}
