package widget

import app.ui.skin.Control

/** A control with paddings around its content. */
open class Layoutable : Control() {
    class Padding(var left: Float = 0f, var top: Float = 0f, var right: Float = 0f, var bottom: Float = 0f)

    private val padding = Padding()

    fun getPadding(): Padding = padding
}
