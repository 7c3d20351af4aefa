package gui

/** A HUD button with a text label; onAction fires on tap. */
class Button : app.ui.skin.Button() {
    init {
        // Makes the button take taps.
        isInteractive = true
    }

    fun setText(text: String) {
        label.text = text
        // The label's size may change, so the button lays out again.
        invalidate()
    }
}
