// Stand-in for an OpenGL ES vertex/index buffer pair of the device; it keeps the data it is given
// and checks draws against it, but nothing is drawn.
package gl

open class VertexBuffer {
    private val attributeSizes = ArrayList<Int>()
    private var indices: ShortArray? = null
    var disposed = false
        private set

    /** The float count of each vertex attribute, in order; their sum is the vertex stride. */
    fun attributeSizes(): MutableList<Int> = attributeSizes

    fun setIndices(value: ShortArray) {
        indices = value
    }

    /**
     * Draws [vertices] with [indices], or with the indices set before when null, in [mode].
     * Every index must name one of the vertices.
     */
    fun draw(vertices: FloatArray, indices: ShortArray?, mode: Int) {
        check(!disposed) { "draw on a disposed buffer" }
        val stride = attributeSizes.sum()
        val drawIndices = checkNotNull(indices ?: this.indices) { "no indices" }
        val vertexCount = vertices.size / stride
        require(drawIndices.all { it in 0 until vertexCount }) { "index outside the $vertexCount vertices" }
        require(mode == Gl.GL_TRIANGLES && drawIndices.size % 3 == 0) { "triangles expected" }
    }

    fun dispose() {
        disposed = true
        indices = null
    }
}
