package ui

import app.ui.skin.Control
import rs.lib.mp.pixi.RsEvent

/**
 * Holds the focused control. Input that no touch handler took goes to it; the event then counts
 * as handled when the control consumed it.
 */
class UiFocusManager {
    var focused: Control? = null
        set(value) {
            // Setting the same control again leaves its focus flag untouched.
            if (field === value) return
            field?.isFocused = false
            field = value
            value?.isFocused = true
        }

    fun handleEvent(event: RsEvent): Boolean {
        // With no focused control, the event stays unhandled.
        val control = focused ?: return false
        control.motion(event)
        return event.consumed
    }
}
