package app.wallpaper

import panel.LandscapePanel
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * The wallpaper's landscape panel; while open the landscape stops playing, and it plays again
 * when the panel closes.
 */
class LandscapePanelPart(private val host: LandscapeHost) : LandscapePanel() {
    private val openListener = rs.lib.mp.event.EventListener<rs.lib.mp.event.EventBase> {
        // Runs on every invalidation of the panel, so each one sets play again from !isOpen.
        host.landscape.setPlay(!isOpen)
    }

    init {
        invalidateEvent.add(openListener)
    }

    override fun doDispose() {
        // Unhooked first, so disposal's own changes reach no listener.
        invalidateEvent.remove(openListener)
        super.doDispose()
    }
}
