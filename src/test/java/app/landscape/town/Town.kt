/*
 * Places a landscape in a host on a wallpaper renderer's stage, at a fixed city and moment, and
 * drives it frame by frame for tests. The constructor order matters: the moment is set before the
 * context reads the model, and the renderer is sized before the host is made. The landscape also
 * gets its info before the host receives it. Each call to frames idles Robolectric's main looper
 * and then renders, so posted callbacks run before each frame; find walks the display tree
 * depth-first.
 */
package app.landscape.town

import landscapecontext.LandscapeContext
import org.robolectric.shadows.ShadowLooper
import rendering.WallpaperRenderer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.lib.mp.gl.landscape.core.LandscapeInfo
import yo.lib.mp.gl.landscape.core.LandscapeManifest
import yo.lib.mp.model.location.CityInfo
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel
import java.util.concurrent.TimeUnit

/**
 * A landscape in a host on a wallpaper renderer's stage, as the wallpaper screen puts it, in
 * London at [timeMs] (default 1 July 2024, noon UTC); [ready] makes the renderer ready first.
 */
class Town(val landscape: Landscape = TownLandscape(), timeMs: Long = JULY_NOON, ready: Boolean = true) {
    val renderer = WallpaperRenderer()
    val model = MomentModel(Location(CityInfo(51.5, -0.12, 0f, null)))
    val context: LandscapeContext
    val host: LandscapeHost

    init {
        model.moment.setTimeMs(timeMs)
        // With ready false, onSurfaceCreated is skipped but the renderer is still sized and used,
        // so tests can cover a renderer that is not ready yet.
        if (ready) renderer.onSurfaceCreated()
        renderer.resize(960, 576)
        context = LandscapeContext(model, renderer)
        host = LandscapeHost(context)
        renderer.stage.addChild(host)
        host.setSize(960f, 576f)
        // The landscape must have its info before setLandscape, and the five frames that follow
        // let it finish loading.
        landscape.info = LandscapeInfo("town", LandscapeManifest())
        host.setLandscape(landscape)
        frames(5)
    }

    /** Runs n frames of ms milliseconds each. */
    fun frames(n: Int, ms: Long = 20) = repeat(n) {
        // Idling first runs every callback due within ms, so the rendered frame sees their
        // effects.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        renderer.renderFrame()
    }

    /**
     * A pre-order, depth-first search that returns the first object with this name, starting with
     * from itself, or null when nothing matches.
     */
    fun find(name: String, from: DisplayObject = landscape): DisplayObject? {
        if (from.name == name) return from
        if (from is DisplayObjectContainer) for (c in from.children) find(name, c)?.let { return it }
        return null
    }

    companion object {
        /**
         * HOUR is milliseconds per hour; multiplied by 24 it steps whole days away from JULY_NOON.
         */
        const val JULY_NOON = 1719835200000L
        const val HOUR = 3600000L
    }
}
