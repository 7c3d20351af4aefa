/*
 * Draws a filled circle by sending a square of two triangles to the loaded circle shader. Each
 * frame the shader receives the sprite's color and alpha, plus the circle's window-space center
 * and scaled radius in uData. The vertex positions are computed from the radius only once GL is
 * initialized: doInit builds them first, and setRadius refreshes them after that.
 */
package rs.lib.mp.pixi

import gl.Gl
import gl.VertexBuffer

class CircleSprite: GlDisplayObject() {

    private var radius = 0f
    /**
     * Four corners of a square spanning -radius to +radius, stored as (x, y) pairs to match the
     * attribute size 2 added in init.
     */
    private val vertices = FloatArray(8)
    private val indices = shortArrayOf(
        0, 1, 2,
        0, 2, 3
    )
    private val geometry = VertexBuffer()

    private fun updateVertices() {
        val r = radius
        vertices[0] = -r; vertices[1] = -r
        vertices[2] =  r; vertices[3] = -r
        vertices[4] =  r; vertices[5] =  r
        vertices[6] = -r; vertices[7] =  r
    }

    init {
        setColor(0x317eba)
        geometry.attributeSizes().add(2)
    }

    fun setRadius(d: Float) {
        if (radius == d) return
        radius = d
        // Before GL init only the radius is stored, and doInit builds the vertices from it later.
        if (!isGlInitialized()) return
        updateVertices()
    }

    override fun doDispose() {
        // The geometry is disposed only when GL was initialized for this sprite.
        if (isGlInitialized()) {
            geometry.dispose()
        }

        super.doDispose()
    }

    override fun doInit() {
        this.shader = renderer.shaders.load(
            renderer, "shaders/circle.glsl"
        )
        updateVertices()
        geometry.setIndices(indices)
    }

    override fun doRender(transform: FloatArray) {
        val stage = requireStage()
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix("uMVMatrix", transform, 1)

        val gl = Gl

        gl.glEnable(gl.GL_BLEND)
        gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA)

        val colorTransform = this.requestColorTransform()

        // Entries 4 to 6 of the color transform supply RGB, and alpha comes from the object
        // itself.
        shader.setUniformVector("uColor", floatArrayOf(colorTransform[4], colorTransform[5], colorTransform[6], this.alpha), 1)
        // Circle center in window coordinates (y flipped) and scaled radius
        val m = worldTransform
        shader.setUniformVector("uData", floatArrayOf(m[2], stage.height - m[5], radius * m[0], 0f), 1)

        geometry.draw(vertices, null, gl.GL_TRIANGLES)
    }
}
