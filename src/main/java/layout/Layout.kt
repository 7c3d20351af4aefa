package layout

import rs.lib.mp.pixi.DisplayObject

/**
 * Places a container's children; returns the size of what it laid out as (width, height).
 */
interface Layout {
    /**
     * LayoutContainer sizes itself to the returned width and height.
     */
    fun layout(container: LayoutContainer, children: List<DisplayObject>): FloatArray
}
