package app.ui.skin

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.NamedTextureRegion

/** The small pointer of a tooltip, placed by its region's pivot. */
class TooltipPointer(val region: NamedTextureRegion) : DisplayObjectContainer() {
    init {
        // The region is the only child, so its pivot sets where the pointer sits.
        addChild(region)
    }
}
