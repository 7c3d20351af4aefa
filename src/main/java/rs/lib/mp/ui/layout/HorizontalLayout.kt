package rs.lib.mp.ui.layout

import layout.Layout
import layout.LayoutContainer
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.LayoutUtils

/**
 * Places children side by side from left to right. [axis] aligns them across the row: 0 top,
 * 2 centred on the tallest.
 */
class HorizontalLayout : Layout {
    var axis = 0

    override fun layout(container: LayoutContainer, children: List<DisplayObject>): FloatArray {
        var height = 0f
        for (child in children) {
            // Validated first, so the height read next is current.
            if (child is GlContainer) child.validate()
            height = maxOf(height, LayoutUtils.getHeight(child))
        }
        var x = 0f
        for (child in children) {
            val h = LayoutUtils.getHeight(child)
            child.x = x
            // Any axis other than 2 places at the top. E.g. a 10 high child in a 40 high row gets
            // y 15.
            child.y = if (axis == 2) (height - h) / 2 else 0f
            x += LayoutUtils.getWidth(child)
        }
        // The row's size: summed widths by the tallest height.
        return floatArrayOf(x, height)
    }
}
