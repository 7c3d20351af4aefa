package app.ui.skin

import rs.lib.mp.pixi.NamedTextureRegion

/** An icon in a circle, with the refresh icon over it. */
class IconControl : Control() {
    var circleIcon: NamedTextureRegion? = null
        set(value) {
            // The circle goes in at index 0, under the refresh icon and any other child.
            field = swapChild(field, value, 0)
        }
    var refreshIcon: NamedTextureRegion? = null
        set(value) {
            // The refresh icon is added on top.
            field = swapChild(field, value)
        }

    override fun doLayout() {
        // Both icons are centred in the control.
        for (icon in listOfNotNull(circleIcon, refreshIcon)) {
            icon.x = (width - icon.width) / 2
            icon.y = (height - icon.height) / 2
        }
    }
}
