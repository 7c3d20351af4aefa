package widget

import app.ui.skin.Skin
import layout.LayoutContainer
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.NamedTextureRegion
import rs.lib.mp.ui.layout.HorizontalLayout
import text.TextField

/** A sunrise or sunset row: the sun icon, a gap of the bar size and the time label, in a row. */
class SunBar(val icon: NamedTextureRegion, val label: TextField) : LayoutContainer(HorizontalLayout()) {
    private val gap = GlContainer()

    init {
        // The order added is the left-to-right order of the row.
        addChild(icon)
        addChild(gap)
        addChild(label)
    }

    fun setBarSize(size: Float) {
        // Zero height, so the gap only widens the row.
        gap.setSize(size, 0f)
        // Invalidates so the layout moves the label after the new gap.
        invalidate()
    }

    /** Tints the icon and the label by the light colour (0xRRGGBB). */
    fun setColorLight(color: Int) {
        Skin.tint(icon, color)
        label.multColor = color
    }
}
