package rs.lib.mp.pixi

/**
 * A rectangle of width x height filled with one colour (setColor, 0xRRGGBB) at the object's alpha.
 */
class FilledRect : GlDisplayObject() {
    var width = 0f
    var height = 0f

    override fun doInit() {
        shader = renderer.shaders.load(renderer, "shaders/filled_rect.glsl")
    }

    override fun doRender(transform: FloatArray) {
        if (width <= 0f || height <= 0f) return
        val ct = worldColorTransform
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix("uMVMatrix", transform, 1)
        // The colour is the offsets setColor writes, with world alpha; the multipliers are not
        // applied.
        shader.setUniformVector("uColor", floatArrayOf(ct[4], ct[5], ct[6], worldAlpha), 1)
        shader.setUniformVector("uSize", floatArrayOf(width, height, 0f, 0f), 1)
    }
}
