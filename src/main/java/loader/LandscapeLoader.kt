package loader

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.MpPixiRenderer
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Watches the landscape of its host after each rendered frame and dispatches [onLoad] once,
 * when that landscape has finished loading.
 */
class LandscapeLoader {
    val onLoad = EventDispatcher<EventBase>()
    private var host: LandscapeHost? = null
    private var renderer: MpPixiRenderer? = null

    private val frameListener = EventListener<Any?> { check() }

    /** The host must be on a stage. */
    fun setHost(value: LandscapeHost) {
        host = value
        val renderer = value.requireStage().renderer
        this.renderer = renderer
        renderer.postRenderEvent.add(frameListener)
    }

    private fun check() {
        val landscape = host?.landscape ?: return
        if (!landscape.isLoaded()) return
        dispose()
        onLoad.dispatch(EventBase("load"))
    }

    fun dispose() {
        renderer?.postRenderEvent?.remove(frameListener)
        renderer = null
    }
}
