/*
 * Puts the wallpaper screen on the renderer's stage and tears it down. showScreen picks a tablet
 * or phone screen, inserts it below other stage children, loads the landscape into it, sizes it to
 * the stage and resizes it on each stage change event. disposeScreen undoes this, stops the wait
 * screen when the renderer is ready and always releases the renderer.
 */
package app.wallpaper

import rendering.WallpaperRenderer
import waitscreen.WaitScreenController
import device.DeviceInfo
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.PixiStage
import yo.lib.mp.gl.landscape.core.Landscape
import yo.wallpaper.Wallpaper

class ScreenManager {
    val engine: Wallpaper.Engine
    val renderer: WallpaperRenderer
    lateinit var waitScreenController: WaitScreenController
    /**
     * Set by showScreen, so disposeScreen disposes the screen and unhooks the size listener only
     * when they were set up.
     */
    private var attached = false

    constructor(engine: Wallpaper.Engine, renderer: WallpaperRenderer) {
        this.engine = engine
        this.renderer = renderer
    }

    private val sizeListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            applyScreenSize()
        }
    }

    lateinit var screen: WallpaperScreen

    val stage: PixiStage?
        get() = renderer.stage

    private fun applyScreenSize() {
        val stage = checkNotNull(renderer.stage)
        screen.setSize(stage.width.toFloat(), stage.height.toFloat())
        screen.applyLayout()
    }

    fun disposeScreen() {
        if (renderer.isReady()) {
            val panel = renderer.stage!!.stats.panel
            panel?.dispose()
            // Needs showWaitScreen to have run first, since waitScreenController is lateinit.
            waitScreenController.stop()
        }
        if (attached) {
            screen.dispose()
            renderer.stage!!.changeEvent.remove(sizeListener)
        }
        renderer.release()
    }

    fun showScreen(landscape: Landscape) {
        attached = true
        val stage = renderer.stage!!

        screen = if (DeviceInfo.isTablet())  {
            TabletWallpaperScreen(engine)
        } else {
            PhoneWallpaperScreen(engine)
        }
        stage.addChildAt(screen, 0)
        screen.initLandscape(landscape)

        // Sized once right away, as the listener only reacts to later changes.
        applyScreenSize()

        stage.changeEvent.add(sizeListener)
    }

    fun showWaitScreen() {
        waitScreenController = WaitScreenController(renderer)
        waitScreenController.title = "Wallpaper"
    }
}
