package sky

import landscapecontext.LandscapeContext
import kotlin.math.sqrt

/**
 * The light over the whole sky.
 */
class AmbientLight(private val context: LandscapeContext) {
    fun color(): Int = context.lightColor()

    /** The light as the overcast sheet takes it: half way to its grey. */
    fun overcastColor(): Int {
        val c = color()
        // Luma weights 0.3, 0.59 and 0.11; e.g. 0xff0000 gives grey 76 (0x4c).
        val grey = ((c shr 16 and 0xff) * 0.3f + (c shr 8 and 0xff) * 0.59f + (c and 0xff) * 0.11f).toInt()
        // Mixed at 0.5: half the light colour, half its grey.
        return LandscapeContext.mix(c, grey shl 16 or (grey shl 8) or grey, 0.5f)
    }
}

/**
 * The colour of sunlight by altitude: higher up the sun sets later, by the dip of the horizon.
 */
class LightTemperature(private val context: LandscapeContext) {
    /** The sunlight on the ground. */
    val color: Int
        get() = colorAt(0f)

    /** The sunlight at [altitude] metres. */
    fun colorAt(altitude: Float): Int = context.lightColorAt(elevationAt(altitude))

    /**
     * Where, from 0 (top) to 1 (bottom), the lit part of a sky gradient at [altitude] metres
     * ends: 1 by day, falling to 0 by night.
     */
    fun offsetAt(altitude: Float): Float = ((elevationAt(altitude) + 12f) / 22f).coerceIn(0f, 1f)

    private fun elevationAt(altitude: Float): Float {
        // The dip is about sqrt(2h/R) radians; e.g. 1000 m gives about 1.02 degrees, so the sun
        // stands that much higher there. A negative altitude counts as 0.
        val dip = Math.toDegrees(sqrt(2.0 * altitude.coerceAtLeast(0f) / EARTH_RADIUS_M)).toFloat()
        return context.sunAngle() + dip
    }

    companion object {
        private const val EARTH_RADIUS_M = 6_371_000.0
    }
}
