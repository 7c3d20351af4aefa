// Stand-in for the device's OpenGL ES: it replaces the GLES20/GLES30 calls of the renderer. It keeps
// the state the calls set and answers capability queries as an OpenGL ES 3.0 device; nothing is drawn.
package gl

object Gl {
    const val GL_COLOR_BUFFER_BIT = 0x4000
    const val GL_TRIANGLES = 0x0004
    const val GL_BLEND = 0x0BE2
    const val GL_ONE = 1
    const val GL_SRC_ALPHA = 0x0302
    const val GL_ONE_MINUS_SRC_ALPHA = 0x0303
    const val GL_VERSION = 0x1F02
    const val GL_EXTENSIONS = 0x1F03
    const val GL_MAX_TEXTURE_SIZE = 0x0D33
    const val GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT = 0x84FF

    /** The viewport x, y, width, height. */
    val viewport = IntArray(4)
    /** The clear colour r, g, b, a. */
    val clearColor = FloatArray(4)
    /** The enabled capabilities, e.g. GL_BLEND. */
    val enabled = HashSet<Int>()
    var blendSrc = GL_ONE
        private set
    var blendDst = GL_ONE_MINUS_SRC_ALPHA
        private set
    /** The frame buffer draws go to; null is the screen. */
    var boundFrameBuffer: FrameBuffer? = null
    /** The shader program in use. */
    var currentShader: Shader? = null

    /**
     * GL_VENDOR, GL_RENDERER and GL_SHADING_LANGUAGE_VERSION give null here, while a real OpenGL
     * ES context answers them with strings.
     */
    fun glGetString(name: Int): String? = when (name) {
        GL_VERSION -> "OpenGL ES 3.0 (stand-in)"
        GL_EXTENSIONS -> "GL_EXT_texture_filter_anisotropic GL_EXT_color_buffer_half_float"
        else -> null
    }

    /**
     * Only GL_MAX_TEXTURE_SIZE is filled; other names leave out unchanged, unlike real OpenGL ES.
     */
    fun glGetIntegerv(name: Int, out: IntArray) {
        if (name == GL_MAX_TEXTURE_SIZE) out[0] = 4096
    }

    fun glGetFloatv(name: Int, out: FloatArray) {
        if (name == GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT) out[0] = 16f
    }

    fun glViewport(x: Int, y: Int, width: Int, height: Int) {
        viewport[0] = x
        viewport[1] = y
        viewport[2] = width
        viewport[3] = height
    }

    fun glEnable(cap: Int) {
        enabled.add(cap)
    }

    fun glDisable(cap: Int) {
        enabled.remove(cap)
    }

    fun glBlendFunc(src: Int, dst: Int) {
        blendSrc = src
        blendDst = dst
    }

    fun glClearColor(r: Float, g: Float, b: Float, a: Float) {
        clearColor[0] = r
        clearColor[1] = g
        clearColor[2] = b
        clearColor[3] = a
    }

    /** Clearing draws nothing here. */
    fun glClear(mask: Int) {}

    /** Blending is on for premultiplied-alpha drawing. */
    fun blendState(): Boolean = true

    fun setBlendState(enable: Boolean) {
        if (enable) glEnable(GL_BLEND) else glDisable(GL_BLEND)
    }

    /** The source factor of premultiplied-alpha blending. */
    fun srcFactor(): Int = GL_ONE

    /** The destination factor of premultiplied-alpha blending. */
    fun dstFactor(): Int = GL_ONE_MINUS_SRC_ALPHA

    fun setBlendFunc(src: Int, dst: Int) = glBlendFunc(src, dst)

    /** Meshes are drawn as indexed triangles. */
    fun drawMode(): Int = GL_TRIANGLES
}
