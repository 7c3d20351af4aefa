package yo.lib.mp.gl.landscape.core

import display.DisplaySettings
import landscapecontext.LandscapeContext
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener

/**
 * Puts landscapes into a host and keeps their scroll in step: the scroll ratio is applied again
 * once the landscape has loaded. onChange tells that the controller's landscape changed.
 */
abstract class LandscapeControllerBase(val host: LandscapeHost, val context: LandscapeContext) {
    val onChange = EventDispatcher<EventBase>()
    private var landscape: Landscape? = null

    private val loadListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            updateScrollRatio()
        }
    }

    open fun setLandscape(landscape: Landscape) {
        // Unhooks the previous landscape so its load no longer moves the scroll.
        this.landscape?.onLoaded?.remove(loadListener)
        this.landscape = landscape
        host.setLandscape(landscape)
        landscape.onLoaded.add(loadListener)
        // Applied now for the view that may already exist, and again when onLoaded fires.
        updateScrollRatio()
        onChange.dispatch(EventBase("change"))
    }

    /** Reads the scroll position from the host platform and applies it. */
    abstract fun updateScrollRatio()

    /** The drawing surface became ready. */
    open fun onSurfaceReady() {
    }

    abstract fun getDisplaySettings(): DisplaySettings

    open fun dispose() {
        landscape?.onLoaded?.remove(loadListener)
        landscape = null
        // Drops every listener of onChange, including ones added by others.
        onChange.removeAll()
    }
}
