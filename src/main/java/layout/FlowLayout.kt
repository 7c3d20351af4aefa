package layout

import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.LayoutUtils

/**
 * Places children left to right [gap] apart, starting a new row (gap below the tallest of the
 * row) when the next child would pass the container's width; a width of 0 never wraps. Children
 * that are containers are validated first so their size is current.
 */
class FlowLayout : Layout {
    private var gap = 0f

    fun setGap(value: Float) {
        gap = value
    }

    override fun layout(container: LayoutContainer, children: List<DisplayObject>): FloatArray {
        val maxWidth = container.width
        var x = 0f
        var y = 0f
        var rowHeight = 0f
        var width = 0f
        for (child in children) {
            // Validating first makes LayoutUtils see the child's current size.
            if (child is GlContainer) child.validate()
            val w = LayoutUtils.getWidth(child)
            val h = LayoutUtils.getHeight(child)
            // x > 0 keeps a child wider than the container alone on its row instead of leaving an
            // empty row.
            if (x > 0f && maxWidth > 0f && x + w > maxWidth) {
                x = 0f
                y += rowHeight + gap
                rowHeight = 0f
            }
            child.x = x
            child.y = y
            x += w
            // Width is taken before the gap: width 100, gap 10 and three 40-wide children wrap the
            // third, giving width 90.
            width = maxOf(width, x)
            x += gap
            rowHeight = maxOf(rowHeight, h)
        }
        // No children give (0, 0).
        return floatArrayOf(width, y + rowHeight)
    }
}
