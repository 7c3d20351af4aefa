package loader

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Follows the loading of its host's landscape and dispatches [onLoad] once it has loaded (at
 * the next frame when it already has).
 */
class LandscapeLoader {
    val onLoad = EventDispatcher<EventBase>()
    private var landscape: Landscape? = null

    private val loadListener = EventListener<EventBase> { onLoad.dispatch(EventBase("load")) }

    /** The host must already show its landscape. */
    fun setHost(host: LandscapeHost) {
        val landscape = host.landscape
        this.landscape = landscape
        if (landscape.isLoaded()) {
            // Posting makes onLoad fire after setHost returns, so listeners added right after
            // still hear it.
            host.threadController.post { onLoad.dispatch(EventBase("load")) }
        } else {
            // addOnce drops the listener after the single load.
            landscape.onLoaded.addOnce(loadListener)
        }
    }

    fun dispose() {
        // Keeps a pending load from dispatching onLoad after dispose.
        landscape?.onLoaded?.remove(loadListener)
        landscape = null
    }
}
