package app.ui.skin

import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The two halves of a toggle: front behind the selected side and back behind the other. The
 * owner sizes and places them.
 */
class ToggleSkin(val front: Skin, val back: Skin) : DisplayObjectContainer() {
    init {
        addChild(back)
        addChild(front)
    }

    fun update(ui: UiManager, focused: Boolean) {
        front.update(ui, focused)
        back.update(ui, focused)
    }
}
