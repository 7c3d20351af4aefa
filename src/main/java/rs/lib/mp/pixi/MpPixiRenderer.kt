/*
 * Drives one GL render loop. renderFrame first handles pausing and frame skipping, then runs tasks
 * queued by postTask and runOnRenderThread, updates the stage transform and prepares the batch. It
 * then runs postDeferredTask work, dispatches post-render and stage events, ticks frameClock with
 * the measured delta and processes the thread controller's queue. Other threads hand in work
 * through threadController.post, which appends to the task lists. resize keeps the projection
 * matrix, stage size and viewport in step, and initCapabilities reads GL limits once a context
 * exists.
 */
package rs.lib.mp.pixi

import core.Log
import core.MpRunnable
import core.Time
import device.Device
import gl.Gl
import gl.PlatformConfig
import gl.ShaderCache
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import scene.Scene
import ticker.Ticker
import time.Timer
import kotlin.math.max

abstract class MpPixiRenderer(@JvmField var name: String) {
    var scene: Scene? = null
    var maxTextureSize = 0
        private set
    var halfFloatSupported = false
        private set
    var renderPending = false
        private set
    var matrix: FloatArray? = null
    var glState: Rect? = null
    var ready = false
    lateinit var threadController: ThreadController
        protected set
    lateinit var stage: PixiStage
    var renderingEnabled = false
    protected lateinit var renderBatch: RenderBatch
    var platformConfig: PlatformConfig? = null
    var width = 0
        private set
    var height = 0
        private set
    var disposed = false
        private set
    /**
     * Zero means no frame has been measured yet, so the first frame ticks the clock with delta 0.
     */
    private var lastFrameTime: Long = 0
    /**
     * Milliseconds summed since the last FPS sample; once it reaches 1000, the frame count becomes
     * lastFps.
     */
    private var fpsAccumulator = 0
    private var frameCount = 0
    /**
     * Set by setTargetFps as 1000 / fps truncated, for example 60 fps gives 16.
     */
    private var frameDelayMillis: Long = 0
    var lastFps = 0
        private set
    private var paused = false
    /**
     * When set, renderFrame only dispatches frameEvent and returns. The timer tick listener and
     * setFrameSkipping set it, and setRunning(true) clears it.
     */
    private var skipFrame = false

    val visibleEvent = EventDispatcher<Any>()
    val updateEvent = EventDispatcher<Any>()
    val stageEvent = EventDispatcher<EventBase?>()
    val renderEvent = EventDispatcher<Any?>()
    val frameEvent = EventDispatcher<Any?>()
    val postRenderEvent = EventDispatcher<Any?>()
    /** Dispatched with the renderer when it becomes ready (GL surface created). */
    val onReady = EventDispatcher<Any>()

    val projectionMatrix = Matrix.create()
    private val lazyStats = lazy { createRenderStats() }
    var glVersion = 2
        private set
    @JvmField
    val frameClock = Ticker()
    private var lastTimeStamp: Long = -1
    /**
     * Started by renderFrame while paused; its tick listener, added in init, sets skipFrame.
     */
    private val lazyTimer = lazy { Timer(2000L, 1) }
    var anisotropyLevel = 1
        private set

    private fun isOnRenderThread(): Boolean {
        // Compares by identity with the controller of the calling thread.
        return threadController === Time.currentThreadController()
    }
    var pixelRatio = 1f

    val isRenderAllowed: Boolean
        get() = !Device.needsContextCheck() || !checkNotNull(platformConfig).isContextLost()
    abstract fun shouldDispatchRenderEvent(): Boolean

    private val pendingTasks = ArrayList<() -> Unit>()

    private val deferredTasks = ArrayList<() -> Unit>()

    private var targetFps = 50

    val shaders = ShaderCache()

    private val skipFrameListener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            skipFrame = true
        }
    }


    private val timer: Timer
        get() = lazyTimer.value

    val stats: RenderStats
        get() = lazyStats.value

    fun resetStats() {
        stats.reset()
    }


    fun onPreRender() {
    }

    fun renderDisplayObject(dob: DisplayObject) {
        if (dob.isWorldVisible()) {
            renderBatch.render(dob)
        }
        // The batch is flushed even when dob is hidden, so anything batched earlier still draws.
        renderBatch.flush()
    }

    abstract fun renderContent()

    fun resize(
        newWidth: Int,
        newHeight: Int
    ) {
        // An unchanged size returns early, with no viewport call and no renderEvent.
        if (this.width == newWidth && this.height == newHeight) {
            return
        }
        this.width = newWidth
        this.height = newHeight
        // Orthographic projection from pixel coordinates to clip space
        val matrix = projectionMatrix
        // Worked example for width 800: x=0 maps to -1 and x=800 to 2*800/800-1=+1. The y scale is
        // negated, so y=0 maps to +1 at the top.
        matrix[0] = 2f / newWidth
        matrix[5] = -2f / newHeight
        matrix[12] = -1f
        matrix[13] = 1f
        stage.setSize(newWidth, newHeight)
        Gl.glViewport(0, 0, newWidth, newHeight)
        // ScreenTextureSprite subscribes to renderEvent to rebuild its texture on resize.
        renderEvent.dispatch(null)
    }

    fun setTargetFps(fps: Int) {
        if (targetFps == fps) {
            return
        }

        targetFps = fps
        frameDelayMillis = (1000f / fps).toLong()
    }


    val batchCount: Int
        get() = renderBatch.getBatchCount()

    val renderCount: Int
        get() = renderBatch.getRenderCount()

    protected fun initCapabilities() {
        var version: String?
        val tmp = FloatArray(1)
        val tmpInt = IntArray(1)
        val gl = Gl
        // Needs a current GL context and throws if the extension string is null.
        val extensions = checkNotNull(gl.glGetString(gl.GL_EXTENSIONS))
        // Stays 0 without the anisotropic extension; otherwise it takes the reported maximum
        // capped at 8.
        anisotropyLevel = 0
        if (extensions.contains("filter_anisotropic")) {
            gl.glGetFloatv(
                    gl.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, tmp
            )
            anisotropyLevel = Math.min(
                tmp[0].toInt(),
                8
            )
        }
        gl.glGetIntegerv(
                gl.GL_MAX_TEXTURE_SIZE, tmpInt
        )
        maxTextureSize = tmpInt[0]

        version = gl.glGetString(gl.GL_VERSION)
        // A missing version string falls back to "2.0", which gives glVersion 2.
        if (version == null) {
            version = "2.0"
        }

        glVersion = if (version.contains("OpenGL ES 3.")) 3 else 2

        Log.info("glVersion=${glVersion}")

        val hasHalfFloat = glVersion >= 3 && extensions.contains("color_buffer_half_float")
        val isGl32 = version.contains("OpenGL ES 3.2")
        // Half float counts as supported on GLES 3 with color_buffer_half_float, or on any 3.2
        // context.
        halfFloatSupported = hasHalfFloat || isGl32
    }

    /** True while the system's animations are turned off (animator duration scale 0). */
    fun isAnimationDisabled(): Boolean = !android.animation.ValueAnimator.areAnimatorsEnabled()

    fun setRunning(running: Boolean) {
        // Resuming clears skipFrame and stops the timer, so the next pause starts it afresh.
        if (running) {
            skipFrame = false
            timer.stop()
        }
        paused = !running
    }

    fun checkRenderThread(from: String) {
        if (!isOnRenderThread()) {
            throw RuntimeException("$from Wrong GL thread")
        }
    }

    open fun dispose() {
        frameClock.dispose()
        disposed = true
        timer.onTick.remove(skipFrameListener)
        shaders.dispose()
    }

    abstract fun createRenderStats(): RenderStats

    fun requestRender() {
        renderPending = true
    }

    fun setFrameSkipping(skip: Boolean) {
        skipFrame = skip
    }

    fun runOnRenderThread(lambda: () -> Unit) {
        // Runs at once only on the render thread with a usable context; otherwise it is queued for
        // a later frame's pending-task phase.
        if (isOnRenderThread() && isRenderAllowed) {
            lambda()
        } else {
            threadController.post { pendingTasks.add(lambda) }
        }
    }

    fun renderFrame() {
        if (threadController.isDisposed()) return

        // The first paused frame starts the timer, and later ones leave it running until its tick
        // sets skipFrame.
        if (paused && !skipFrame && !timer.isRunning()) {
            timer.reset()
            timer.start()
        }
        if (skipFrame) {
            frameEvent.dispatch(null)
            return
        }

        // The size is captured first and only that prefix is cleared, so entries added while the
        // loop runs are kept for a later frame.
        val count = this.pendingTasks.size
        if (count != 0) {
            for (i in 0 until count) {
                pendingTasks[i]()
            }
            pendingTasks.subList(0, count).clear()
        }

        stats.update()
        stage.updateTransform()
        renderBatch.prepare()
        // Deferred tasks run after the transform update and batch preparation, while pending tasks
        // run before them.
        val n = this.deferredTasks.size
        if (n != 0) {
            for (i in 0 until n) {
                deferredTasks[i]()
            }
            deferredTasks.subList(0, n).clear()
        }

        postRenderEvent.dispatch(null)
        if (shouldDispatchRenderEvent()) {
            stageEvent.dispatch(null)
        }

        val now = Time.now()
        if (lastFrameTime == 0L) {
            lastFrameTime = now
            frameClock.time = now
            frameClock.tick(0)
        } else {
            // The delta is clamped at 0, so a clock that goes backwards never gives a negative
            // tick. With steady 20 ms deltas, the 50th brings the sum to 1000 and lastFps becomes
            // 49, since the count is read before that frame is added. Later windows then read 50.
            val delta = max(0L, now - lastFrameTime)
            lastFrameTime = now

            fpsAccumulator += delta.toInt()
            if (fpsAccumulator >= 1000) {
                lastFps = frameCount
                frameCount = 0
                fpsAccumulator = 0
            }
            frameCount++

            frameClock.time = now
            frameClock.tick(delta)
        }

        // Skipped frames return before this line, so the controller's queue is processed only on
        // full frames.
        threadController.processQueue()
    }

    fun clearRenderPending() {
        renderPending = false
    }

    fun postRunnable(runnable: MpRunnable) {
        postDeferredTask { runnable.run() }
    }

    fun postDeferredTask(lambda: () -> Unit) {
        threadController.post { deferredTasks.add(lambda) }
    }

    fun postTask(lambda: () -> Unit) {
        threadController.post { pendingTasks.add(lambda) }
    }

    fun getMemoryUsageMb(): Double {
        // Divides by 1024 twice, so 3145728 gives 3.0.
        return stats.getMemoryUsage() / 1024 / 1024.0
    }

    /**
     * The skip listener is attached through the main thread controller, and dispose removes it.
     */
    init {
        Time.mainThreadController().post {
            timer.onTick.add(skipFrameListener)
        }
    }
}
