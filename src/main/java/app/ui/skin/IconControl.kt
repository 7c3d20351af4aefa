package app.ui.skin

import rs.lib.mp.pixi.NamedTextureRegion

/** An icon in a circle, with the refresh icon over it. */
class IconControl : Control() {
    var circleIcon: NamedTextureRegion? = null
        set(value) {
            field?.let { removeChild(it) }
            field = value
            value?.let { addChildAt(it, 0) }
            invalidate()
        }
    var refreshIcon: NamedTextureRegion? = null
        set(value) {
            field?.let { removeChild(it) }
            field = value
            value?.let { addChild(it) }
            invalidate()
        }

    override fun doLayout() {
        // Both icons are centred in the control.
        for (icon in listOfNotNull(circleIcon, refreshIcon)) {
            icon.x = (width - icon.width) / 2
            icon.y = (height - icon.height) / 2
        }
    }
}
