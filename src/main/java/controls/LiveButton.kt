package controls

import app.ui.skin.Button

/** The button that returns the time to live; styled by the "yo-live-button" setup. */
class LiveButton : Button() {
    init {
        // The skin picks this button's setup by this name.
        name = "yo-live-button"
        isInteractive = true
    }
}
