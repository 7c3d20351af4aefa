package yo.lib.mp.model.location.moment

import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.sun.SunMath
import yo.lib.mp.model.location.sun.SunMoonState
import yo.lib.mp.model.location.sun.SunPosition
import yo.lib.mp.model.weather.MomentWeather
import kotlin.math.roundToLong

/**
 * A location at its moment: the weather there, the day with its sunrise and sunset, and the sun.
 * Day and sun are worked out from the location and the moment's time whenever they are read.
 */
class MomentModel(@JvmField val location: Location) {
    @JvmField
    val moment: Moment = location.moment

    /**
     * The sun is read on every isNight call, so it follows the moment's current time.
     */
    @JvmField
    val weather = MomentWeather { sunMoonState.sunPosition.elevation }

    val day: Day
        get() {
            val city = location.resolveCityInfo() ?: return Day(SunRiseSetTime(0, 0))
            // For example, UTC+5.5 gives 19,800,000 ms. Rounding keeps fractional zones whole.
            val offset = (city.timeZone.toDouble() * HOUR_MS).roundToLong()
            val localTime = moment.getTimeMs() + offset
            // The solar day is found from the local noon of the moment's date.
            val localNoon = Math.floorDiv(localTime, DAY_MS) * DAY_MS + DAY_MS / 2
            // SunMath takes UTC, so noon is shifted back here and its results forward to the local
            // clock.
            val riseSet = SunMath.riseSet(city.latitude, city.longitude, localNoon - offset)
                ?: return Day(SunRiseSetTime(0, 0))
            return Day(SunRiseSetTime(riseSet.first + offset, riseSet.second + offset))
        }

    val sunMoonState: SunMoonState
        get() {
            val city = location.resolveCityInfo()
            // NaN with no city. isNight is then false, because NaN < 0 is false.
            val elevation = if (city == null) Double.NaN else SunMath.elevation(city.latitude, city.longitude, moment.getTimeMs())
            return SunMoonState(SunPosition(elevation))
        }

    companion object {
        private const val HOUR_MS = 3_600_000L
        private const val DAY_MS = 24 * HOUR_MS
    }
}
