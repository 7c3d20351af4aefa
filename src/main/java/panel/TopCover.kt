package panel

import rs.lib.mp.pixi.ColorQuad
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The shade behind the status bar: translucent black at the top fading out downwards.
 */
class TopCover : DisplayObjectContainer() {
    private val quad = ColorQuad()

    init {
        // The reverse of InfoBar: vertices 0 and 1 are 0x66 black, 2 and 3 transparent.
        quad.setVertexColor(0, 0x66000000)
        quad.setVertexColor(1, 0x66000000)
        quad.setVertexColor(2, 0)
        quad.setVertexColor(3, 0)
        addChild(quad)
    }

    fun setSize(width: Float, height: Float) {
        quad.width = width
        quad.height = height
    }
}
