package sky

import landscapecontext.ContextDelta
import rs.lib.mp.pixi.CircleSprite
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The sun's glow behind the landscape: two discs of [setInnerRadius] and [setOuterRadius] around
 * ([setX], [setY] + [setOffsetY]) in view pixels, in the colour of the sunlight, strongest while
 * the sun is low and gone once it is 6 degrees below the horizon.
 */
class SunPart : LandscapePart() {
    private val glow = DisplayObjectContainer()
    private val outer = CircleSprite()
    private val inner = CircleSprite()
    private var x = 0f
    private var y = 0f
    private var offsetY = 0f

    init {
        glow.name = "sun"
        glow.addChild(outer)
        glow.addChild(inner)
    }

    fun setX(value: Float) {
        x = value
        // Each setter places the glow again, so setX, setY and setOffsetY can come in any order.
        place()
    }

    fun setY(value: Float) {
        y = value
        place()
    }

    fun setOffsetY(value: Float) {
        offsetY = value
        place()
    }

    fun setInnerRadius(value: Float) {
        inner.setRadius(value)
    }

    fun setOuterRadius(value: Float) {
        outer.setRadius(value)
    }

    override fun doAttach() {
        // Behind everything else in the view
        container.addChildAt(glow, 0)
        update()
    }

    override fun doDetach() {
        // Does nothing when the glow has no parent.
        glow.parent?.removeChild(glow)
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Other changes leave the glow as it is.
        if (delta.all || delta.time || delta.light || delta.weather) update()
    }

    override fun doDispose() {
        glow.dispose()
    }

    private fun place() {
        glow.x = x
        glow.y = y + offsetY
    }

    private fun update() {
        val elevation = context.sunAngle()
        // Full at 6 degrees up and none at 6 below; e.g. the sun on the horizon gives 0.5.
        val strength = ((elevation + 6f) / 12f).coerceIn(0f, 1f)
        // A high sun outshines its glow; the glow shows most around sunrise and sunset.
        val low = 1f - ((elevation - 10f) / 30f).coerceIn(0f, 0.7f)
        // Hidden under overcast, and once strength reaches 0 at 6 degrees below.
        glow.isVisible = strength > 0f && !context.isOvercast()
        val color = context.lightColorAt(elevation)
        inner.setColor(color)
        outer.setColor(color)
        // low is 1 up to 10 degrees and drops to 0.3 from 31 degrees. E.g. at 25 degrees, low is
        // 0.5 and with strength 1 the inner alpha is 0.175.
        inner.alpha = 0.35f * strength * low
        outer.alpha = 0.2f * strength * low
    }
}
