package rs.lib.mp.pixi

import gl.Shader

/**
 * A display object that draws itself with its own shader. GL resources are made in doInit on
 * the first render; doRender gets the model-view-projection matrix (4x4, column-major).
 */
abstract class GlDisplayObject : DisplayObject() {
    lateinit var renderer: MpPixiRenderer
        private set
    var shader: Shader? = null
    private var glInitialized = false
    private val transform = Matrix.create()

    fun isGlInitialized(): Boolean = glInitialized

    fun requireShader(): Shader = checkNotNull(shader) { "shader missing, name=$name" }

    /** Sets the colour drawn with, as 0xRRGGBB, in the colour transform's offsets. */
    fun setColor(rgb: Int) {
        val ct = requestColorTransform()
        // Each byte becomes 0..1: 0xFF8000 gives 1, about 0.5, 0.
        ct[4] = ((rgb shr 16) and 0xff) / 255f
        ct[5] = ((rgb shr 8) and 0xff) / 255f
        ct[6] = (rgb and 0xff) / 255f
    }

    override fun render(renderer: MpPixiRenderer) {
        // GL setup is lazy: the first render stores the renderer and runs doInit, once.
        if (!glInitialized) {
            this.renderer = renderer
            doInit()
            glInitialized = true
        }
        // projection x world, with the 2x3 world transform lifted to 4x4.
        val p = renderer.projectionMatrix
        val w = worldTransform
        val t = transform
        // Only the projection's scales p[0], p[5] and offsets p[12], p[13] are used; the other
        // entries of t stay as Matrix.create left them.
        t[0] = p[0] * w[0]
        t[1] = p[5] * w[3]
        t[4] = p[0] * w[1]
        t[5] = p[5] * w[4]
        t[12] = p[0] * w[2] + p[12]
        t[13] = p[5] * w[5] + p[13]
        doRender(t)
    }

    /**
     * Draws [vertices] (x, y, u, v per corner, four corners a quad) with [texture], tinted by the
     * world colour multipliers and alpha; nothing is drawn before the texture has loaded.
     */
    protected fun renderTexturedQuads(texture: PixiTexture, vertices: FloatArray, transform: FloatArray) {
        // Until the texture loads, the object draws nothing.
        if (!texture.isLoaded()) return
        texture.bind(0)
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix("uMVMatrix", transform, 1)
        val ct = worldColorTransform
        shader.setUniformVector("uColor", floatArrayOf(ct[0], ct[1], ct[2], worldAlpha), 1)
        // The count is in vec4s, one per corner: 48 floats give 12.
        shader.setUniformVector("uVertices", vertices, vertices.size / 4)
    }

    protected abstract fun doInit()

    protected abstract fun doRender(transform: FloatArray)
}
