package yo.lib.mp.model.location.sun

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * The sun's position, sunrise and sunset by the standard low-precision solar formulas (mean
 * anomaly, equation of centre, ecliptic to equatorial coordinates); good to about a minute.
 * Latitude and longitude are degrees, north and east positive; times are UTC milliseconds.
 */
object SunMath {
    private const val RAD = PI / 180
    private const val DAY_MS = 86_400_000.0
    private const val J1970 = 2440588.0
    private const val J2000 = 2451545.0
    private const val J0 = 0.0009
    private const val OBLIQUITY = RAD * 23.4397

    /** Altitude of the sun's centre at sunrise and sunset: refraction and the disc's radius. */
    private const val RISE_ALTITUDE = -0.833 * RAD

    /**
     * Unix milliseconds become days since the J2000 epoch. The ms/DAY_MS + J1970 - 0.5 part is the
     * Julian date.
     */
    private fun toDays(timeMs: Long) = timeMs / DAY_MS - 0.5 + J1970 - J2000

    /**
     * The inverse of the Julian-date step, rounded to whole milliseconds.
     */
    private fun fromJulian(j: Double) = ((j + 0.5 - J1970) * DAY_MS).roundToLong()

    private fun meanAnomaly(d: Double) = RAD * (357.5291 + 0.98560028 * d)

    private fun eclipticLongitude(m: Double) =
        m + RAD * (1.9148 * sin(m) + 0.02 * sin(2 * m) + 0.0003 * sin(3 * m)) + RAD * 102.9372 + PI

    private fun declination(l: Double) = asin(sin(OBLIQUITY) * sin(l))

    /**
     * The sun's elevation above the horizon in degrees.
     */
    fun elevation(latitude: Double, longitude: Double, timeMs: Long): Double {
        val d = toDays(timeMs)
        val l = eclipticLongitude(meanAnomaly(d))
        val rightAscension = atan2(sin(l) * cos(OBLIQUITY), cos(l))
        // Sidereal time at the longitude minus right ascension gives the local hour angle.
        val hourAngle = RAD * (280.16 + 360.9856235 * d + longitude) - rightAscension
        val phi = RAD * latitude
        val dec = declination(l)
        return asin(sin(phi) * sin(dec) + cos(phi) * cos(dec) * cos(hourAngle)) / RAD
    }

    /**
     * Sunrise and sunset of the solar day around [timeMs], or null when the sun stays above or
     * below the horizon all that day.
     */
    fun riseSet(latitude: Double, longitude: Double, timeMs: Long): Pair<Long, Long>? {
        val lw = -RAD * longitude
        val phi = RAD * latitude
        // n is the solar transit cycle nearest timeMs, so the result is the day around that time,
        // not a calendar date.
        val n = Math.round(toDays(timeMs) - J0 - lw / (2 * PI)).toDouble()
        val ds = J0 + lw / (2 * PI) + n
        val m = meanAnomaly(ds)
        val l = eclipticLongitude(m)
        val dec = declination(l)
        // The sine terms move mean noon to the true transit, the equation of time.
        val noon = J2000 + ds + 0.0053 * sin(m) - 0.0069 * sin(2 * l)
        // This is the cosine of the hour angle at which the sun's centre reaches RISE_ALTITUDE.
        // Beyond ±1 the sun never crosses it.
        val cosW = (sin(RISE_ALTITUDE) - sin(phi) * sin(dec)) / (cos(phi) * cos(dec))
        if (cosW < -1 || cosW > 1) return null
        val w = acos(cosW)
        val set = J2000 + J0 + (w + lw) / (2 * PI) + n + 0.0053 * sin(m) - 0.0069 * sin(2 * l)
        // Sunrise mirrors sunset about the transit.
        val rise = noon - (set - noon)
        return Pair(fromJulian(rise), fromJulian(set))
    }
}
