package uischeme

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import stats.Stats
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Keeps the stage's UI scheme in step with the landscape's light: the backdrop shown around the
 * landscape (while the panel slides) is the light colour dimmed to a quarter.
 */
class UiSchemeController(private val stats: Stats, private val host: LandscapeHost) {
    private val contextListener = EventListener<DeltaEvent> { update() }

    fun start() {
        host.context.contextChangeEvent.add(contextListener)
        // Sets the colour at once rather than on the next context change.
        update()
    }

    private fun update() {
        val light = host.context.lightColor()
        // Each channel is divided by 4 on its own: 0xff8040 gives 0x3f2010.
        val r = ((light shr 16) and 0xff) / 4
        val g = ((light shr 8) and 0xff) / 4
        val b = (light and 0xff) / 4
        stats.stage.setBackgroundColor((r shl 16) or (g shl 8) or b)
    }

    fun dispose() {
        host.context.contextChangeEvent.remove(contextListener)
    }
}
