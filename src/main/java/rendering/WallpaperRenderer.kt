package rendering

import core.Time
import gl.Gl
import gl.PlatformConfig
import landscape.WeatherStage
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RenderBatch
import rs.lib.mp.pixi.RenderStats

/**
 * The renderer the program creates: it runs on the main thread controller, owns a WeatherStage
 * and draws it each frame. It becomes ready when the GL surface exists; in direct mode (the
 * system's animations turned off) changes are drawn at once instead of animated.
 */
class WallpaperRenderer : MpPixiRenderer("wallpaper") {
    /** Dispatched after each drawn frame. */
    val drawEvent = EventDispatcher<Any?>()

    /**
     * threadController and renderBatch are set first, so both are in place when WeatherStage
     * receives this renderer.
     */
    init {
        threadController = Time.mainThreadController()
        renderBatch = RenderBatch(this)
        stage = WeatherStage(this)
    }

    fun isReady(): Boolean = ready

    /** Frames per second over the last second. */
    val fps: Int
        get() = lastFps

    /** Draw calls of the last frame. */
    val drawCount: Int
        get() = stats.lastDrawCount

    /** Quads drawn in the last frame. */
    val totalQuadCount: Int
        get() = stats.lastQuadCount

    /** Megabytes held by the renderer's textures. */
    val textureManagerMemory: Double
        get() = getMemoryUsageMb()

    /** Called once the GL surface exists: reads the GL capabilities and becomes ready. */
    fun onSurfaceCreated() {
        // A second call while ready does nothing, so onReady fires once per readiness.
        if (ready) return
        platformConfig = PlatformConfig()
        initCapabilities()
        renderingEnabled = true
        // ready is set before dispatching, so listeners already see isReady() true.
        ready = true
        onReady.dispatch(this)
    }

    fun isDirect(): Boolean = isAnimationDisabled()

    /** Draws a frame now. */
    fun flush() {
        drawFrame()
    }

    /** Runs the frame's work and, when allowed, draws the stage, then sends drawEvent. */
    fun drawFrame() {
        // Nothing runs before the surface is ready or after release.
        if (disposed || !ready) return
        onPreRender()
        renderFrame()
        // onPreRender and renderFrame run even when drawing is not allowed; only the clear and the
        // stage draw are skipped. drawEvent is sent either way.
        if (renderingEnabled && isRenderAllowed) {
            renderContent()
        }
        drawEvent.dispatch(null)
    }

    override fun renderContent() {
        val rgb = stage.backgroundRgb
        // The background is always fully opaque.
        Gl.glClearColor(rgb[0], rgb[1], rgb[2], 1f)
        Gl.glClear(Gl.GL_COLOR_BUFFER_BIT)
        renderDisplayObject(stage)
    }

    override fun shouldDispatchRenderEvent(): Boolean = renderPending

    override fun createRenderStats(): RenderStats = RenderStats()

    /** Disposes the stage and the renderer; nothing is drawn afterwards. */
    fun release() {
        // A second release does nothing.
        if (disposed) return
        // ready is cleared first, so drawFrame returns early once the stage is being disposed.
        ready = false
        stage.dispose()
        dispose()
    }
}
