package skymodel

import landscapecontext.LandscapeContext

/**
 * What the sky's objects read of their sky: its brightness, where the sky ends and the horizon
 * lies (in landscape vector pixels, horizon NaN when the landscape has none), the pixels per
 * vector pixel, and the overcast sheet's colours.
 */
class SkyModel(val context: LandscapeContext) {
    /**
     * NaN until setLevels gives one; test with isNaN, as NaN equals nothing.
     */
    private var horizon = Float.NaN
    private var bottom = 0f
    private var scale = 1f

    fun setLevels(horizonLevel: Float, bottomLevel: Float, pixelScale: Float) {
        horizon = horizonLevel
        bottom = bottomLevel
        scale = pixelScale
    }

    fun horizonLevel(): Float = horizon

    fun bottomLevel(): Float = bottom

    fun pixelScale(): Float = scale

    /** 0 at night (sun 12 degrees below the horizon) to 1 by day (sun 10 degrees up). */
    fun brightness(): Float {
        // The same ramp as LightTemperature.offsetAt; e.g. the sun 1 degree below the horizon
        // gives 0.5.
        val b = ((context.sunAngle() + 12f) / 22f).coerceIn(0f, 1f)
        // Overcast dims by a fifth, so brightness then stays at or below 0.8.
        return if (context.isOvercast()) b * 0.8f else b
    }

    /** The overcast sheet's near clouds; lighter when the cover is broken. */
    fun foregroundColor(): Int = if (isMostlyCloudy()) 0xe0e4e8 else 0xc8ccd2

    /** The overcast sheet's far clouds. */
    fun backgroundColor(): Int = if (isMostlyCloudy()) 0xa8b0b8 else 0x8a929c

    /** The least lightness of the overcast at night, so the sheet never goes black. */
    fun minLightness(): Float = 0.08f

    /**
     * Any other clouds value, null included, counts as full cover and takes the darker colours.
     */
    private fun isMostlyCloudy(): Boolean = "mostlyCloudy" == context.model.weather.sky.clouds.value
}
