/*
 * Links a wallpaper engine to a landscape host. The constructor configures the shared context, and
 * each scroll change from the engine becomes a horizontal scroll ratio on the landscape view,
 * followed by a render request. When the surface is ready, the parallax flag and the current
 * offset are posted to the host's thread.
 */
package app.wallpaper

import config.AppConfig
import device.Device
import display.DisplaySettings
import landscapecontext.LandscapeContext
import core.Log
import core.MpRunnable
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeControllerBase
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.wallpaper.Wallpaper

class LandscapeController: LandscapeControllerBase {
    private val engine: Wallpaper.Engine
    private var scrollRatio: Float

    constructor(engine: Wallpaper.Engine, host: LandscapeHost, context: LandscapeContext) : super(host, context) {
        this.engine = engine
        this.scrollRatio = 0f
        context.name = "Wallpaper"
        context.clipMode = "clip"
        context.mode = 4
        context.setFlag(!AppConfig.isRelease)
    }

    private fun reflectCurrentXOffset() {
        var landscape = host.landscape

        // The pivot is a fraction of the landscape width taken from the manifest, falling back to
        // 0.5 when orientation info or pivot is absent; non-tablets always use 0.
        val orientationInfo = landscape.requireInfo().manifest.getOrientationInfo(1)
        var pivotX = orientationInfo?.pivot?.x?.div(
            landscape.width
        ) ?: 0.5f


        if (!Device.isTablet()) {
            pivotX = 0f
        }
        var xOffset = scrollRatio
        if (Device.isFullScreen()) {
            xOffset = 0f
        }

        // Maps the offset onto the range from pivot to 1: pivot 0.5 with offset 0.4 gives 0.7. On
        // a phone the pivot is 0, so the result equals the offset, and full screen pins it to the
        // pivot.
        val scrollXRatio = pivotX + xOffset * (1 - pivotX)

        Log.debug("reflectCurrentXOffset(), pivotX=$pivotX, xOffset=$xOffset, scrollXRatio=$scrollXRatio")
        // Only a loaded landscape is scrolled, but a render is requested either way.
        if (landscape.isLoaded()) {
            landscape.landscapeView.setScrollRatio(scrollXRatio)
        }
        engine.glView.requestRender()
    }

    override fun setLandscape(landscape: Landscape) {
        super.setLandscape(landscape)
        host.name = "Wallpaper"
    }

    override fun updateScrollRatio() {
        setScrollRatio(engine.scrollRatio)
    }

    override fun onSurfaceReady() {
        // Parallax state is read on the calling thread, then applied together with the offset on
        // the host thread.
        val parallaxEnabled = Device.parallax.isEnabled()
        host.threadController.post(object : MpRunnable {
            override fun run() {
                host.context.setFlag(parallaxEnabled)
                reflectCurrentXOffset()
            }
        })
    }

    override fun getDisplaySettings(): DisplaySettings {
        return this.engine.settings.displaySettings
    }

    fun setScrollRatio(value: Float) {
        scrollRatio = value
        reflectCurrentXOffset()
    }
}
