package rs.lib.mp.pixi

/**
 * The renderer's counters: draws and quads of the last frame and of the frame in progress, and
 * the memory held by live textures.
 */
open class RenderStats {
    private var textureMemory = 0L

    /** Draw calls and quads of the frame in progress. */
    var drawCount = 0
        private set
    var quadCount = 0
        private set

    /** Draw calls and quads of the last finished frame. */
    var lastDrawCount = 0
        private set
    var lastQuadCount = 0
        private set

    fun addTextureMemory(bytes: Long) {
        // Release passes negative bytes; the sum is not clamped at zero.
        textureMemory += bytes
    }

    /** Bytes held by live textures. */
    fun getMemoryUsage(): Long = textureMemory

    fun countDraw(quads: Int) {
        drawCount++
        quadCount += quads
    }

    /** Closes the last frame's counts and starts a new frame. */
    fun update() {
        // Copied before clearing, so the last counts hold the whole finished frame.
        lastDrawCount = drawCount
        lastQuadCount = quadCount
        drawCount = 0
        quadCount = 0
    }

    /**
     * Clears the draw counters only; texture memory stays, as live textures still hold it.
     */
    fun reset() {
        drawCount = 0
        quadCount = 0
        lastDrawCount = 0
        lastQuadCount = 0
    }
}
