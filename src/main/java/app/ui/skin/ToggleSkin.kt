package app.ui.skin

import rs.lib.mp.gl.display.GlContainer

/**
 * The two halves of a toggle: front over the selected half and back over the other, the left
 * and right halves of the skin's size.
 */
class ToggleSkin(val front: Skin, val back: Skin) : GlContainer() {
    init {
        // back is added first so front draws over it.
        addChild(back)
        addChild(front)
    }

    override fun doLayout() {
        val half = width / 2
        front.setSize(half, height)
        back.setSize(half, height)
        // back takes the right half: width 200 gives halves of 100, back at x 100.
        back.x = half
    }

    fun update(ui: UiManager, focused: Boolean) {
        front.update(ui, focused)
        back.update(ui, focused)
    }
}
