// Stand-in for a compiled OpenGL ES shader program of the device: it keeps the uniforms set on it;
// nothing is compiled or drawn.
package gl

class Shader(val path: String, val defines: Set<String>) {
    /** The last values set per uniform name. */
    val uniforms = HashMap<String, FloatArray>()
    var disposed = false
        private set

    fun use() {
        check(!disposed) { "$path is disposed" }
        Gl.currentShader = this
    }

    /** Sets [count] 4x4 matrices from [values]. */
    fun setUniformMatrix(name: String, values: FloatArray, count: Int) {
        uniforms[name] = values.copyOf(16 * count)
    }

    /** Sets [count] 4-float vectors from [values]. */
    fun setUniformVector(name: String, values: FloatArray, count: Int) {
        uniforms[name] = values.copyOf(4 * count)
    }

    fun dispose() {
        disposed = true
        if (Gl.currentShader === this) Gl.currentShader = null
    }
}
