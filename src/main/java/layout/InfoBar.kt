package layout

import rs.lib.mp.pixi.ColorQuad
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The strip along the bottom edge of the screen (above the navigation bar): translucent black
 * fading in downwards, so what is drawn over it stays readable.
 */
class InfoBar : DisplayObjectContainer() {
    private val quad = ColorQuad()

    init {
        name = "infoBar"
        quad.setVertexColor(0, 0)
        quad.setVertexColor(1, 0)
        // Vertices 2 and 3 carry 0x66 alpha while 0 and 1 are fully transparent, which makes the
        // fade.
        quad.setVertexColor(2, 0x66000000)
        quad.setVertexColor(3, 0x66000000)
        addChild(quad)
    }

    fun setSize(width: Float, height: Float) {
        quad.width = width
        quad.height = height
    }
}
