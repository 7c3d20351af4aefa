/*
 * Extends the GL surface view so that, once the surface exists, a composite preload task runs, and
 * subclasses add their own subtasks to it. On success it installs the UI atlas, a theme and an A/B
 * button HUD, lays them out, and lays them out again on every stage change event. Each rendered
 * frame copies the renderer's stats, and if a monitor TextView is set, it posts a text update to
 * the main thread. Dispose cancels a preload that is still running and removes the resize listener
 * only if preloading finished.
 */
package yo.lib.gl.ui.app

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView

import threading.Threads

import landscape.WeatherStage

import layout.FlowLayout

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureScale
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent

import gui.Button
import gui.Theme

import layout.LayoutContainer

import yo.lib.gl.stage.YoGLSurfaceView

@SuppressLint("ObsoleteSdkInt")
abstract class SimpleYoGlView(activity: Activity) : YoGLSurfaceView(activity) {
    /**
     * Assigned only when uiAtlasTask is non-null at preload finish, so doLayout checks that same
     * condition before reading it.
     */
    private lateinit var buttonContainer: LayoutContainer
    private lateinit var glPreloadTask: CompositeTask
    /**
     * Set only on successful preload; doDispose relies on it to know onResize was added to the
     * stage.
     */
    protected var isGlPreloaded = false
    protected var lastFps = 0
    protected var lastDrawCount = 0
    protected var lastTotalQuadCount = 0
    protected var uiAtlasTask: TextureAtlasLoadTask? = null
    protected var monitorTextView: TextView? = null
    /**
     * Each monitor update copies the formatted text into this 128-char buffer.
     */
    protected val charArray = CharArray(128)

    /**
     * Added to stage.changeEvent after a successful preload and removed again in doDispose.
     */
    private val onResize: EventListener<Any?> = object : EventListener<Any?> {
        public override fun onEvent(event: Any?) {
            this@SimpleYoGlView.layout()
        }
    }

    /**
     * Subclasses add their subtasks to the given composite here, such as the one from
     * preloadXxhdpiUiAtlasTask, before it is started.
     */
    protected abstract fun doGlSurfaceCreated(task: CompositeTask)

    /**
     * The draw subscription and finish callback are set, and subclasses fill the task, before
     * start() so no child is added to a running composite.
     */
    override fun doGlSurfaceCreated() {
        val glPreloadTask = CompositeTask()
        this.glPreloadTask = glPreloadTask
        this.renderer.drawEvent.subscribe(this::onDrawFrame)
        glPreloadTask.name = "glPreload"
        glPreloadTask.setOnFinishCallbackFun(this::onGlPreloadFinish)
        doGlSurfaceCreated(glPreloadTask)
        glPreloadTask.start()
    }

    private fun doCreateButtonContainer(): LayoutContainer {
        val uiScale = this.stage.stats.uiScale
        val params = FlowLayout()
        // The gap scales with the UI, e.g. uiScale 2 gives 16.
        params.setGap(8 * uiScale)
        val buttonContainer = LayoutContainer(params)
        this.doFillButtons(buttonContainer)
        return buttonContainer
    }

    private fun doCreateHud(): DisplayObjectContainer {
        return this.doCreateButtonContainer().also {
            this.buttonContainer = it
        }
    }

    /**
     * Stats are stored in fields and the text is formatted later on the main thread, because
     * Android views must be updated there; the posted block reads whatever values are current when
     * it runs.
     */
    private fun onDrawFrame(e: Any?) {
        this.doDrawFrame()
        this.lastFps = this.renderer.fps
        this.lastDrawCount = this.renderer.drawCount
        this.lastTotalQuadCount = this.renderer.totalQuadCount

        if (this.monitorTextView != null) {
            Threads.getMainThread().invokeLater {
                val monitorStr = this.doFormatMonitor()
                monitorStr.getChars(0, monitorStr.length, this.charArray, 0)
                this.monitorTextView?.text = monitorStr.toString()
            }
        }
    }

    protected open fun doDrawFrame() {
    }

    protected open fun doFormatMonitor(): StringBuilder {
        val sb = StringBuilder()
        sb.setLength(0)
        sb.append("FPS: ").append(this.lastFps).append("\n")

        // Used memory is total minus free in MB, and floor(x*100)/100 truncates to two decimals,
        // e.g. 12.3456 becomes 12.34.
        val dalvikMB = Runtime.getRuntime().totalMemory() / (1024.0 * 1024.0) -
            Runtime.getRuntime().freeMemory() / (1024.0 * 1024.0)
        val heapSizeMB = (Runtime.getRuntime().maxMemory() / (1024.0 * 1024.0))
        sb.append("Memory: ").append((Math.floor(dalvikMB * 100) / 100f)).append("/")
            .append((Math.floor(heapSizeMB * 100) / 100.0)).append(" MB")
        return sb
    }

    protected fun fullFormatMonitor(): StringBuilder {
        val sb = StringBuilder()
        sb.setLength(0)
        sb.append("FPS: ").append(this.lastFps).append("\n")
        sb.append("Draw count: ").append(this.lastDrawCount).append("\n")
        sb.append("Quad count: ").append(this.lastTotalQuadCount).append("\n")

        val dalvikMB = Runtime.getRuntime().totalMemory() / (1024.0 * 1024.0) -
            Runtime.getRuntime().freeMemory() / (1024.0 * 1024.0)
        val heapSizeMB = (Runtime.getRuntime().maxMemory() / (1024.0 * 1024.0))
        sb.append("Memory: ").append((Math.floor(dalvikMB * 100) / 100f)).append("/")
            .append((Math.floor(heapSizeMB * 100) / 100.0)).append(" MB")
        sb.append("\n")
        sb.append("\n")
        sb.append("App Texture Manager: ").append("" + this.renderer.textureManagerMemory).append(" MB").append("\n")
        // Adds the texture manager memory to the JVM total memory, floored to whole megabytes.
        sb.append("Total: ").append(Math.floor(this.renderer.textureManagerMemory + Math.floor(Runtime.getRuntime().totalMemory() / (1024.0 * 1024.0))) * 100 / 100f).append(" MB")
        return sb
    }

    /**
     * A failed preload leaves isGlPreloaded false, with no HUD and no resize listener. The atlas
     * and theme are installed before the HUD is created.
     */
    private fun onGlPreloadFinish(event: TaskEvent) {
        val task = event.task
        if (!task.isSuccess) return
        this.isGlPreloaded = true

        val uiAtlasTask = this.uiAtlasTask
        if (uiAtlasTask != null) {
            WeatherStage.instance.setUiAtlas(uiAtlasTask.atlas)
            val stage = this.stage
            stage.stats.let { it.installTheme(Theme(it)) }
            stage.addChild(this.doCreateHud())
        }

        this.doGlPreloadFinish()
        this.layout()
        this.stage.changeEvent.add(this.onResize)
    }

    protected open fun doGlPreloadFinish() {
    }

    override fun doDispose() {
        // The isInitialized check lets dispose run before the GL surface was ever created.
        if (this::glPreloadTask.isInitialized) {
            if (this.glPreloadTask.isRunning) {
                this.glPreloadTask.cancel()
            }
        }
        if (this.isGlPreloaded) {
            this.stage.changeEvent.remove(this.onResize)
        }

        super.doDispose()
    }

    private fun doFillButtons(buttonContainer: LayoutContainer) {
        fillABButtons(buttonContainer)
    }

    private fun layout() {
        this.doLayout()
    }

    /**
     * apply() runs before width is read so the flow layout has sized the container. For stage
     * width 1080, container width 200 and uiScale 2, margin is 16, so x is 864 and y is 16.
     */
    protected open fun doLayout() {
        if (this.uiAtlasTask == null) return
        val uiScale = this.stage.stats.uiScale

        val margin = 8 * uiScale
        this.buttonContainer.apply()

        val stageWidth = this.stage.width
        this.buttonContainer.setX(stageWidth - this.buttonContainer.width - margin)
        this.buttonContainer.setY(margin)
    }

    protected fun fillABButtons(buttonContainer: LayoutContainer) {
        val buttonA = Button()
        buttonA.init()
        buttonA.onAction.add(onAAction)
        buttonA.setText("A")
        buttonContainer.addChild(buttonA)

        val buttonB = Button()
        buttonB.init()
        buttonB.onAction.add(onBAction)
        buttonB.setText("B")
        buttonContainer.addChild(buttonB)
    }

    /**
     * The action is posted to the main thread, so doAAction runs there whatever thread fired the
     * button event.
     */
    private val onAAction: EventListener<EventBase> = object :
        EventListener<EventBase> {
        public override fun onEvent(event: EventBase?) {
            Threads.getMainThread().post { doAAction() }
        }
    }

    private val onBAction: EventListener<EventBase> = object :
        EventListener<EventBase> {
        public override fun onEvent(event: EventBase?) {
            Threads.getMainThread().post { doBAction() }
        }
    }

    /**
     * Registering the task as uiAtlasTask is what makes onGlPreloadFinish install the atlas and
     * build the HUD. The caller must still add the returned task to the preload composite.
     */
    protected fun preloadXxhdpiUiAtlasTask(): TextureAtlasLoadTask {
        val result = TextureAtlasLoadTask(this.renderer, "ui", 2)
        result.variant = 4
        result.maxSize = (TextureScale.forDpiId(4) * 512).toInt()
        this.uiAtlasTask = result
        return result
    }

    protected open fun doAAction() {
        // override if needed
    }

    protected open fun doBAction() {
        // override if needed
    }
}
