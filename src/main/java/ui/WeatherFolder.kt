package ui

import app.ui.skin.Control
import rs.lib.mp.event.EventDispatcher

/** The folder that opens the weather inspector; a tap toggles it and fires onTap. */
class WeatherFolder : Control() {
    val onTap = EventDispatcher<Any?>()
    private var expanded = false

    init {
        isInteractive = true
        // Only an up action while isHit toggles, so a touch toggles at most once.
        onMotion.add { e -> if (e.isUpAction() && isHit) tap() }
    }

    fun isExpanded(): Boolean = expanded

    private fun tap() {
        expanded = !expanded
        // Fired after the flip, so listeners read the new isExpanded().
        onTap.dispatch(null)
    }
}
