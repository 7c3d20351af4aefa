package widget

import app.ui.skin.Control

/** A control with a padding below its content. */
open class Layoutable : Control() {
    class Padding {
        /**
         * Always 0; nothing here sets it.
         */
        val bottom = 0f
    }

    private val padding = Padding()

    fun getPadding(): Padding = padding
}
