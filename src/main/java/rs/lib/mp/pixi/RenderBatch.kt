package rs.lib.mp.pixi

/**
 * Collects sprite quads sharing a texture and issues one draw per run of them; objects that draw
 * themselves (GlDisplayObject) end the run first.
 */
class RenderBatch(private val renderer: MpPixiRenderer) {
    private var texture: PixiTexture? = null
    private var quads = 0
    private var batchCount = 0
    private var renderCount = 0

    /** Starts a frame: clears the counts. */
    fun prepare() {
        texture = null
        quads = 0
        batchCount = 0
        renderCount = 0
    }

    /** Renders dob and, for containers, its visible children. */
    fun render(dob: DisplayObject) {
        // An invisible object is not rendered and adds no draw.
        if (!dob.isVisible) return
        // Flushed first so quads queued before this object are drawn under it, keeping draw order.
        if (dob is GlDisplayObject) {
            flush()
            dob.render(renderer)
            renderCount++
            renderer.stats.countDraw(0)
            return
        }
        dob.render(renderer)
    }

    fun addQuad(texture: PixiTexture) {
        // Compared by identity: a different texture ends the run, so each draw uses a single
        // texture.
        if (this.texture !== texture) flush()
        this.texture = texture
        quads++
    }

    /** Draws the pending quads, if any. */
    fun flush() {
        val texture = texture ?: return
        if (quads > 0) {
            texture.bind(0)
            batchCount++
            renderCount++
            renderer.stats.countDraw(quads)
        }
        // Cleared so the next addQuad starts a new run.
        this.texture = null
        quads = 0
    }

    /** Quad batches drawn this frame. */
    fun getBatchCount(): Int = batchCount

    /** Draws of any kind this frame. */
    fun getRenderCount(): Int = renderCount
}
