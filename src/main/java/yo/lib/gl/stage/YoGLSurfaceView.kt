package yo.lib.gl.stage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import rendering.WallpaperRenderer
import rs.lib.mp.pixi.PixiStage

/**
 * The GL view the wallpaper engine and the app's GL screens stand on. It owns the renderer and
 * its stage, and drives frames on the main Looper: while resumed and the surface exists a frame
 * follows every [FRAME_DELAY_MS]; requestRender draws one at once otherwise.
 */
open class YoGLSurfaceView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    val renderer = WallpaperRenderer()

    val stage: PixiStage
        get() = renderer.stage

    private val handler = Handler(Looper.getMainLooper())
    private var surfaceReady = false
    /**
     * Starts resumed, so frames run without an onResume call.
     */
    private var resumed = true
    private var framePosted = false
    private var disposed = false

    private val frameRunnable = Runnable {
        // Cleared before drawing, so drawFrame can post the next frame.
        framePosted = false
        drawFrame()
    }

    init {
        holder.addCallback(this)
    }

    /** Called once the GL surface exists and the renderer is ready. */
    protected open fun doGlSurfaceCreated() {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Holder callbacks after dispose are ignored.
        if (disposed) return
        renderer.onSurfaceCreated()
        // Marked ready only once the renderer is set up, so no frame draws before that.
        surfaceReady = true
        doGlSurfaceCreated()
        requestRender()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (disposed) return
        renderer.resize(width, height)
        requestRender()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // Frames stop with the surface; surfaceCreated starts them again.
        cancelFrame()
    }

    fun onResume() {
        resumed = true
        requestRender()
    }

    fun onPause() {
        resumed = false
        // Pausing stops the frame loop; onResume requests a frame to start it again.
        cancelFrame()
    }

    /** Marks the renderer dirty and posts a frame unless one is already on its way. */
    fun requestRender() {
        if (disposed) return
        renderer.requestRender()
        // With no surface or a frame already pending, nothing more is posted, so at most one frame
        // is queued.
        if (!surfaceReady || framePosted) return
        framePosted = true
        handler.post(frameRunnable)
    }

    private fun cancelFrame() {
        handler.removeCallbacks(frameRunnable)
        framePosted = false
    }

    private fun drawFrame() {
        if (disposed || !surfaceReady) return
        // Cleared before drawing, so a request made during the frame marks it pending again.
        renderer.clearRenderPending()
        renderer.drawFrame()
        // The loop goes on only while resumed: a 20 ms delay gives 50 frames a second.
        if (resumed && !framePosted) {
            framePosted = true
            handler.postDelayed(frameRunnable, FRAME_DELAY_MS)
        }
    }

    fun dispose() {
        if (disposed) return
        // doDispose runs before disposed is set, so subclass code still sees a live view.
        doDispose()
        disposed = true
    }

    /** Stops the frames and releases the renderer and its stage. */
    protected open fun doDispose() {
        cancelFrame()
        surfaceReady = false
        holder.removeCallback(this)
        renderer.release()
    }

    companion object {
        /** 50 frames per second. */
        const val FRAME_DELAY_MS = 20L
    }
}
