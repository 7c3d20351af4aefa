package rs.lib.mp.gl.display

import app.ui.skin.NineSliceShape
import rs.lib.mp.pixi.GlDisplayObject

/**
 * Draws a nine-slice shape stretched to width x height: the corners keep their size, the edges
 * and centre stretch. reset() drops the built geometry, commit() builds the nine quads for the
 * current size (x, y, u, v per corner) and flush() hands them to the GPU; a render after a size
 * change does all three.
 */
class GlSprite(val shape: NineSliceShape) : GlDisplayObject() {
    var width = 0f
        set(value) {
            // Setting the same size keeps the built quads; only a real change forces a rebuild.
            if (field == value) return
            field = value
            reset()
        }
    var height = 0f
        set(value) {
            if (field == value) return
            field = value
            reset()
        }

    /** 9 quads x 4 corners x (x, y, u, v). */
    private val vertices = FloatArray(9 * 4 * 4)
    private var committed = false
    private var flushed = false

    fun reset() {
        committed = false
        flushed = false
    }

    fun commit() {
        val region = shape.region
        val frame = region.frame
        val tw = region.texture.getWidth()
        val th = region.texture.getHeight()
        val i = shape.insets
        // Column edges: width 100 with insets 8 and 12 gives 0, 8, 88, 100.
        val xs = floatArrayOf(0f, i.x, width - i.width, width)
        val ys = floatArrayOf(0f, i.y, height - i.height, height)
        // Texture edges in frame pixels, so each corner keeps its inset size one to one.
        val us = floatArrayOf(frame.x, frame.x + i.x, frame.x + frame.width - i.width, frame.x + frame.width)
        val vs = floatArrayOf(frame.y, frame.y + i.y, frame.y + frame.height - i.height, frame.y + frame.height)
        var k = 0
        for (row in 0 until 3) {
            for (col in 0 until 3) {
                for (corner in 0 until 4) {
                    // Corners 1 and 2 take the right column edge and corners 2 and 3 the lower row
                    // edge, so each quad goes clockwise from top left.
                    val cx = col + (if (corner == 1 || corner == 2) 1 else 0)
                    val cy = row + (if (corner >= 2) 1 else 0)
                    vertices[k++] = xs[cx]
                    vertices[k++] = ys[cy]
                    vertices[k++] = if (tw > 0) us[cx] / tw else 0f
                    vertices[k++] = if (th > 0) vs[cy] / th else 0f
                }
            }
        }
        committed = true
        // New vertices still have to be flushed.
        flushed = false
    }

    fun flush() {
        // Builds first when nothing is committed yet, so flush() alone is enough after reset().
        if (!committed) commit()
        flushed = true
    }

    override fun doInit() {
        shader = renderer.shaders.load(renderer, "shaders/nine_slice.glsl")
    }

    override fun doRender(transform: FloatArray) {
        if (!flushed) flush()
        renderTexturedQuads(shape.region.texture, vertices, transform)
    }
}
