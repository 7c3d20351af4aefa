/*
 * Draws a TextureShape as three quads along one axis. Setting width or height marks the geometry
 * stale, and the next doRender rebuilds the vertex array before handing it to renderTexturedQuads.
 * doInit runs once, on the first render, to load the shader.
 */
package rs.lib.mp.gl.display

import app.ui.skin.TextureShape
import rs.lib.mp.pixi.GlDisplayObject

/**
 * Draws a texture shape stretched to width x height along its axis: the two caps keep their
 * length, the middle stretches (three quads of x, y, u, v per corner).
 */
class GlShape(val shape: TextureShape) : GlDisplayObject() {
    var width = 0f
        set(value) {
            field = value
            // Any assignment, even of the same value, forces a rebuild on the next render.
            built = false
        }
    var height = 0f
        set(value) {
            field = value
            built = false
        }

    /**
     * 3 parts x 4 corners x (x, y, u, v) = 48 floats.
     */
    private val vertices = FloatArray(3 * 4 * 4)
    private var built = false

    private fun build() {
        val region = shape.region
        val f = region.frame
        val tw = region.texture.getWidth()
        val th = region.texture.getHeight()
        // Any orientation other than "vertical" is drawn horizontally.
        val horizontal = shape.orientation != "vertical"
        val length = if (horizontal) width else height
        val frameLength = if (horizontal) f.width else f.height
        val frameStart = if (horizontal) f.x else f.y
        // Cap boundaries along the axis: length 100 with caps 10 and 20 gives 0, 10, 80, 100.
        val ps = floatArrayOf(0f, shape.startCap, length - shape.endCap, length)
        val ts = floatArrayOf(frameStart, frameStart + shape.startCap, frameStart + frameLength - shape.endCap, frameStart + frameLength)
        var k = 0
        for (part in 0 until 3) {
            for (corner in 0 until 4) {
                // Corners 1 and 2 take the part's far end along the axis, corners 2 and 3 the far
                // side across, so the order is 0, 1, 2, 3 around the quad.
                val along = part + (if (corner == 1 || corner == 2) 1 else 0)
                val across = corner >= 2
                val p = ps[along]
                val t = ts[along]
                if (horizontal) {
                    vertices[k++] = p
                    vertices[k++] = if (across) height else 0f
                    // A zero texture size gives 0 rather than dividing by zero.
                    vertices[k++] = if (tw > 0) t / tw else 0f
                    // Across the axis the quad spans the full frame.
                    vertices[k++] = if (th > 0) (if (across) f.y + f.height else f.y) / th else 0f
                } else {
                    vertices[k++] = if (across) width else 0f
                    vertices[k++] = p
                    vertices[k++] = if (tw > 0) (if (across) f.x + f.width else f.x) / tw else 0f
                    vertices[k++] = if (th > 0) t / th else 0f
                }
            }
        }
        built = true
    }

    override fun doInit() {
        shader = renderer.shaders.load(renderer, "shaders/texture_shape.glsl")
    }

    override fun doRender(transform: FloatArray) {
        if (!built) build()
        renderTexturedQuads(shape.region.texture, vertices, transform)
    }
}
