package app.ui.skin

import text.FontStyle

/** A tooltip: its text in textStyle and a pointer tinted pointerColor under its body. */
class TooltipControl : Control() {
    var textStyle: FontStyle? = null
        set(value) {
            field = value
            invalidate()
        }
    var pointerColor = 0xffffff
        set(value) {
            field = value
            invalidate()
        }
    var pointer: TooltipPointer? = null
        set(value) {
            // The old pointer is passed along with the new one, so swapChild can replace it in
            // place.
            field = swapChild(field, value)
        }

    override fun doLayout() {
        // With no pointer there is nothing to place or tint.
        val pointer = pointer ?: return
        // The pointer hangs centred below the body.
        pointer.x = width / 2
        pointer.y = height
        // Tinted at each layout, so a new pointerColor shows once the invalidate above is handled.
        Skin.tint(pointer, pointerColor)
    }
}
