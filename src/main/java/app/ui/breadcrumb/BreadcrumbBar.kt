/*
 * Lays out a centered row of crumb markers, where the one at selectedIndex uses the selected
 * texture and the rest come from a pool of plain-texture crumbs. Setters store values and
 * invalidate, and doLayout resizes the pool to crumbCount - 1, places each marker and sets the bar
 * height. Layout does nothing without a plain texture, and the selected texture must be set before
 * a layout with two or more crumbs and an in-range index.
 */
package app.ui.breadcrumb

import app.ui.skin.Control
import rs.lib.mp.pixi.NamedTextureRegion
import rs.lib.mp.pixi.TextureRegion

class BreadcrumbBar : Control() {
    private val crumbs = ArrayList<NamedTextureRegion>()
    private var crumbCount = 0
    private lateinit var selectedCrumb: NamedTextureRegion
    private var selectedIndex = 0
    private var crumbTexture: TextureRegion? = null

    override fun doLayout() {
        val density = requireStage().stats.density
        val crumbTexture = crumbTexture ?: return
        var size = crumbs.size
        run {
            // Trims the pool from the end: with 5 pooled crumbs and crumbCount 3, two are kept and
            // the last three are removed from the list and from the display.
            val plainCrumbCount = maxOf(crumbCount - 1, 0)
            if (plainCrumbCount < crumbs.size) {
                for (i in plainCrumbCount until size) {
                    val crumb = crumbs.removeAt(size - 1)
                    size--
                    removeChild(crumb)
                }
            }
        }
        // With zero or one crumb no row is drawn; old crumbs were already trimmed above.
        if (crumbCount <= 1) {
            if (::selectedCrumb.isInitialized) removeChild(selectedCrumb)
            return
        }
        if (crumbCount - 1 > size) {
            for (i in size until crumbCount - 1) {
                val crumb = NamedTextureRegion(crumbTexture)
                crumbs.add(crumb)
                addChild(crumb)
                size++
            }
        }
        if (selectedIndex >= crumbCount) {
            return
        }
        if (selectedCrumb.parent == null) {
            addChild(selectedCrumb)
        }
        val spacing = 16 * density
        val verticalMargin = 4 * density
        var crumbIndex = 0
        for (i in 0 until crumbCount) {
            // The selected slot takes selectedCrumb and the pool fills the other slots in order,
            // so crumbIndex advances only past plain crumbs.
            val crumb = if (selectedIndex == i) selectedCrumb else crumbs[crumbIndex++]
            // Centers sit spacing apart around the middle: with 3 crumbs and density 1, i = 0, 1
            // and 2 give width/2 - 16, width/2 and width/2 + 16, each then shifted left by half
            // its own width.
            crumb.x =
                Math.floor(width / 2.0 + spacing * (i - crumbCount / 2.0 + 0.5) - crumb.width / 2.0).toFloat()
            crumb.y = Math.floor(verticalMargin - crumb.height / 2.0).toFloat()
        }
        val height = verticalMargin + selectedCrumb.height + 2
        setSize(width, height, false)
    }

    fun setCrumbCount(crumbCount: Int) {
        if (this.crumbCount == crumbCount) return
        this.crumbCount = crumbCount
        invalidate()
    }

    fun setCrumbTexture(texture: TextureRegion?) {
        crumbTexture = texture
        invalidate()
    }

    fun setSelectedCrumbTexture(subTexture: TextureRegion) {
        if (::selectedCrumb.isInitialized) removeChild(selectedCrumb)
        selectedCrumb = NamedTextureRegion(subTexture)
        invalidate()
    }

    fun setSelectedIndex(index: Int) {
        if (selectedIndex == index) return
        selectedIndex = index
        invalidate()
    }
}
