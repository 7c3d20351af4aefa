// Stand-in for an OpenGL ES frame buffer object of the device: it keeps its size, its attached
// textures and the binding (drawing into it sets the viewport to its size); nothing is drawn.
package gl

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiTexture

class FrameBuffer(private val renderer: MpPixiRenderer, width: Int, height: Int) {
    var width = width
        private set
    var height = height
        private set
    /** The colour textures by attachment index. */
    val attachments = HashMap<Int, PixiTexture>()
    private var previous: FrameBuffer? = null
    private var disposed = false

    init {
        // A new frame buffer is bound on creation, as glBindFramebuffer after glGenFramebuffers.
        bind()
    }

    fun bind() {
        check(!disposed) { "bind of a disposed frame buffer" }
        if (Gl.boundFrameBuffer === this) return
        previous = Gl.boundFrameBuffer
        Gl.boundFrameBuffer = this
        Gl.glViewport(0, 0, width, height)
    }

    /** Restores the binding from before [bind], with the screen's viewport when that is the screen. */
    fun unbind() {
        if (Gl.boundFrameBuffer !== this) return
        val prev = previous
        Gl.boundFrameBuffer = prev
        previous = null
        if (prev == null) Gl.glViewport(0, 0, renderer.width, renderer.height) else Gl.glViewport(0, 0, prev.width, prev.height)
    }

    /** Attaches [texture] at colour attachment [index]; with [replace] false an attached texture stays. */
    fun attachTexture(index: Int, texture: PixiTexture, replace: Boolean) {
        if (!replace && attachments.containsKey(index)) return
        attachments[index] = texture
    }

    /** Throws, naming [where], unless the frame buffer is bound and complete. */
    fun checkStatus(where: String) {
        check(Gl.boundFrameBuffer === this) { "$where: frame buffer not bound" }
        check(attachments.containsKey(0) && width > 0 && height > 0) { "$where: frame buffer incomplete" }
    }

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
        if (Gl.boundFrameBuffer === this) Gl.glViewport(0, 0, width, height)
    }

    fun dispose() {
        unbind()
        attachments.clear()
        disposed = true
    }
}
