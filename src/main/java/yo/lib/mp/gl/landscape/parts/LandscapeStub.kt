/*
 * Colours a full-size filled rect on each layout. It takes the fixed ground colour and multiplies
 * it by the context's ground light at distance 0. While the landscape has no context, the rect
 * keeps the unlit colour.
 */
package yo.lib.mp.gl.landscape.parts

import rs.lib.mp.color.ColorUtils
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.FilledRect
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * Plain ground shown below the horizon while a season's content loads, lit like the ground.
 */
class LandscapeStub(private val view: LandscapeView) : GlContainer() {
    private val ground = FilledRect()

    init {
        name = "landscapeStub"
        addChild(ground)
    }

    override fun doLayout() {
        ground.x = 0f
        ground.y = 0f
        ground.width = width
        ground.height = height
        // The transform is refilled on every layout, so an earlier light does not build up.
        val ct = ground.requestColorTransform()
        ColorUtils.fill(ct, GROUND_COLOR)
        val context = view.landscape.context
        if (context != null) {
            // The light starts from identity, so only the context's distance transform is
            // multiplied into the ground colour.
            val light = ColorUtils.identityTransform()
            context.applyDistanceColorTransform(light, 0f, "ground")
            ColorUtils.multiply(ct, light)
        }
        // This runs after the fill and the multiply, so the rect takes the finished transform.
        ground.applyColorTransform()
    }

    companion object {
        private const val GROUND_COLOR = 0x5a6b3c
    }
}
