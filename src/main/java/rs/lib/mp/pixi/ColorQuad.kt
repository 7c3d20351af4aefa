package rs.lib.mp.pixi

/**
 * A width x height quad with a colour per corner (0 top left, 1 top right, 2 bottom right,
 * 3 bottom left, each 0xAARRGGBB), blended between them; used for gradients and tints.
 */
class ColorQuad : GlDisplayObject() {
    var width = 0f
    var height = 0f
    private val vertexColors = IntArray(4)

    fun setVertexColor(index: Int, argb: Int) {
        // index must be 0..3; anything else throws from the array.
        vertexColors[index] = argb
    }

    override fun doInit() {
        shader = renderer.shaders.load(renderer, "shaders/color_quad.glsl")
    }

    override fun doRender(transform: FloatArray) {
        // A zero or negative size draws nothing.
        if (width <= 0f || height <= 0f) return
        val colors = FloatArray(16)
        for (i in 0 until 4) {
            val c = vertexColors[i]
            colors[i * 4] = ((c shr 16) and 0xff) / 255f
            colors[i * 4 + 1] = ((c shr 8) and 0xff) / 255f
            colors[i * 4 + 2] = (c and 0xff) / 255f
            // Alpha is the top byte: 0x80FF0000 gives 128/255, about 0.5, before the world alpha
            // multiplies it.
            colors[i * 4 + 3] = ((c ushr 24) and 0xff) / 255f * worldAlpha
        }
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix("uMVMatrix", transform, 1)
        shader.setUniformVector("uColors", colors, 4)
        shader.setUniformVector("uSize", floatArrayOf(width, height, 0f, 0f), 1)
    }
}
