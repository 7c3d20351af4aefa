/*
 * Base for the wallpaper's display tree. initLandscape builds, in order, the landscape host and
 * controller, the root and HUD layers, the input handler, loader and landscape panel, the subclass
 * overlays and the UI scheme controller, so this screen must already be on a stage. Active and
 * locked flags, panel invalidation and panel frames all invalidate the screen, and isPlaying is
 * true only while active and unlocked. setPanelY moves the landscape root directly or through a
 * tween, and a lazily made dark glass fades with sun elevation on context size events. Disposal
 * removes listeners only after initLandscape has run.
 */
package app.wallpaper

import panel.LandscapePanel
import panel.TopCover
import android.content.Intent
import landscapecontext.LandscapeContext
import platform.App
import platform.Dispatcher
import core.Log
import animation.Tween
import config.AppSettings
import uischeme.UiSchemeController
import loader.LandscapeLoader
import rs.lib.mp.event.ChangeEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.ColorQuad
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.LayoutUtils
import tweens.TweenFactory
import units.Units
import layout.InfoBar
import layout.LayoutContainer
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.wallpaper.Wallpaper

abstract class WallpaperScreen(val engine: Wallpaper.Engine)  : GlContainer() {
    protected lateinit var hud: LayoutContainer

    val landscape: Landscape?
        get() {
            return landscapeHost.landscape
        }

    /**
     * Reads through landscapeController, so it is usable only after initLandscape has created it.
     */
    val context: LandscapeContext
        get() {
            return landscapeController.context
        }

    private var active = false

    fun setActive(value: Boolean) {
        if (active == value) return
        active = value
        invalidate()
    }

    private var locked = false

    /** The landscape plays while the wallpaper is shown and the device is unlocked. */
    protected val isPlaying: Boolean
        get() = active && !locked

    fun setLocked(value: Boolean) {
        if (locked == value) return
        locked = value
        invalidate()
    }

    private val panelListener = object : EventListener<EventBase> {
        override fun onEvent(e: EventBase) {
            invalidate()
        }
    }

    private val overlayListener = object : EventListener<EventBase> {
        override fun onEvent(e: EventBase) {
            invalidate()
        }
    }

    lateinit var landscapeController: LandscapeController

    private lateinit var landscapeHost: LandscapeHost
    protected val root = DisplayObjectContainer()
    protected lateinit var infoBar: InfoBar
    protected var density: Int
    private val bottomCover = ColorQuad()
    private var topCoverOrNull: TopCover? = null
    /**
     * Created and named on first access, then reused.
     */
    protected val topCover: TopCover
        get() {
            if (topCoverOrNull != null) return topCoverOrNull!!
            topCoverOrNull = TopCover()
            topCoverOrNull!!.name = "top_cover"
            return topCoverOrNull!!
        }

    protected var darkGlassOrNull: ColorQuad? = null
    /**
     * Created on first access with the same color on all four vertices, so the quad is a uniform
     * tint whose strength updateDarkGlass sets through alpha.
     */
    protected val darkGlass: ColorQuad
        get() {
            if (darkGlassOrNull != null) return darkGlassOrNull!!
            darkGlassOrNull = ColorQuad()
            darkGlassOrNull!!.name = "darkGlass"
            darkGlassOrNull!!.setVertexColor(0, 0x60000000)
            darkGlassOrNull!!.setVertexColor(1, 0x60000000)
            darkGlassOrNull!!.setVertexColor(2, 0x60000000)
            darkGlassOrNull!!.setVertexColor(3, 0x60000000)
            return darkGlassOrNull!!
        }

    protected lateinit var landscapePanel: LandscapePanel
    protected lateinit var landscapeLoader: LandscapeLoader
    private lateinit var uiSchemeController: UiSchemeController
    protected lateinit var inputHandler: InputHandler
    protected var layoutMode: Int
    private var panelY: Float
    private var yTween: Tween? = null
    private var initialized = false

    init {
        density = 0

        bottomCover.name = "bottom_cover"
        // Vertices 0 and 1 get one color and vertices 2 and 3 another, so the quad shades between
        // them.
        bottomCover.setVertexColor(0, 0)
        bottomCover.setVertexColor(1, 0)
        bottomCover.setVertexColor(2, 0xff000000.toInt())
        bottomCover.setVertexColor(3, 0xff000000.toInt())

        layoutMode = 0
        panelY = 0f
    }

    fun initLandscape(landscape: Landscape) {
        var engineContext = engine.getLandscapeContext()
        landscapeHost = LandscapeHost(engineContext)
        Log.debug("Wallpaper, landscapeHost=$landscapeHost")
        landscapeController = LandscapeController(engine, landscapeHost, engine.getLandscapeContext())
        landscapeController.setLandscape(landscape)
        // Opens the alarm list
        landscapeController.onChange.add {
            Dispatcher.getThreadController().post {
                val app = App.getInstance()

                // Posted to the dispatcher thread; FLAG_ACTIVITY_NEW_TASK is needed because the
                // activity is started from the application context rather than from an activity.
                val intent: Intent =
                    Intent(app.context, AlarmListActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                app.context.startActivity(intent)
            }
        }
        // Guards the cleanup in doBeforeChildrenDispose, which touches fields that exist only
        // after this method.
        initialized = true

        addChild(root)

        infoBar = InfoBar()

        Dispatcher.getThreadController().post {
            isDisposed
        }
        density = Units.dpToPx(AppSettings.getInstance().density.toDouble())


        root.addChild(landscapeHost)
        hud = LayoutContainer()
        addChild(hud)

        inputHandler = InputHandler(this)
        LayoutUtils.addChild(hud, inputHandler, true)

        landscapeLoader = LandscapeLoader()
        landscapeLoader.setHost(landscapeHost)

        landscapePanel = LandscapePanelPart(landscapeHost)
        hud.addChild(landscapePanel)

        landscapePanel.invalidateEvent.add(panelListener)
        landscapePanel.frameEvent.add(overlayListener)

        context.sizeEvent.add(darkGlassListener)

        initOverlays()

        // Fails unless this screen is already attached to a stage, as ScreenManager.showScreen
        // does before calling here.
        val stats = checkNotNull(stage).stats
        val uiSchemeController = UiSchemeController(stats, landscapeHost)
        uiSchemeController.start()
        this.uiSchemeController = uiSchemeController


        // Runs anything already queued on this container's thread controller before returning.
        threadController.queue.process()
    }

    protected abstract fun initOverlays()

    override fun doBeforeChildrenDispose() {
        if (initialized) {
            landscapePanel.invalidateEvent.remove(panelListener)
            landscapePanel.frameEvent.remove(overlayListener)
            context.sizeEvent.remove(darkGlassListener)
            uiSchemeController.dispose()
        }
        if (initialized) {
            landscapeController.dispose()
        }
    }

    protected fun setPanelY(value: Float): Unit {
        // A repeated value returns early. A direct renderer jumps root to the new y and flushes.
        // Otherwise the first call creates a tween with duration 250 but sets y at once, and later
        // calls retarget the tween, stop it if it is still running and restart it.
        if (panelY == value) return
        panelY = value
        val renderer = engine.renderer
        if (renderer.isDirect()) {
            root.y = panelY
            renderer.flush()
        } else {
            if (yTween == null) {
                val tween = TweenFactory.create(root)
                tween.duration = 250
                yTween = tween
                root.y = panelY
            } else {
                yTween!!.setTarget(panelY)
                if (yTween!!.isRunning()) {
                    yTween!!.stop()
                }
                yTween!!.restart()
            }
        }
    }

    protected fun isSkyOrOcean(landscape: Landscape?): Boolean {
        if (landscape == null) return false
        val id = checkNotNull(landscape.info).id
        // Compares the landscape id with two fixed ids; a null landscape counts as neither.
        return "com.yowindow.sky" == id || "com.yowindow.ocean" == id
    }

    protected fun updateDarkGlass(darkGlass: ColorQuad) {
        var sunMoonState = context.getModel().sunMoonState
        var value = sunMoonState.sunPosition.elevation
        // Remaps elevation so 3 gives alpha 0, 5 gives 1 and 4 gives 0.5.
        darkGlass.alpha = math.MathUtil.remap(value.toFloat(), 3f, 5f, 0F, 1f)
    }

    private val darkGlassListener = object : EventListener<ChangeEvent> {
        override fun onEvent(e: ChangeEvent) {
            // Updates only a dark glass that already exists, so the size event does not create it.
            val g = darkGlassOrNull
            if(g != null) updateDarkGlass(g)
        }
    }
}
