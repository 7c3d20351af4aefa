package render

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiTexture
import text.FontManager

/**
 * The renderer's context for its stage: the FontManager whose glyph pages are textures of this
 * renderer (one byte per pixel), counted in its stats.
 */
class RendererContext(val renderer: MpPixiRenderer) : FontManager() {
    /**
     * Pages are square, size by size. upload runs before the page is handed to the font manager.
     */
    override fun createPage(size: Int): PixiTexture = PixiTexture(renderer.stats, size, size, 1, 0, 0).also { it.upload(size, size) }
}
