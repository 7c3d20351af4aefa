package yo.lib.mp.model.location.moment

import i7.f_2
import i7.i_2
import i7.m_2
import i7.n_2

import k6.h_2

import x6.a_2

object MomentModelUtil {
    @JvmStatic
    fun formatDayLength(momentModel: MomentModel): String {
        val sb = StringBuilder(a_2.g("Day Length"))
        sb.append(" ")
        // Throws IllegalStateException when the day has no sunRiseSetTime, so callers must only
        // format days that have one.
        val sunRiseSetTime: h_2 = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunrise = sunRiseSetTime.c()
        val sunset = sunRiseSetTime.f()
        val dayLength: String
        if (f_2.H(sunrise) || f_2.H(sunset)) {
            dayLength = a_2.g("Absent").lowercase()
        } else {
            // Minutes since midnight; the difference wraps over midnight and is converted to hours
            val sunriseMinutes = (f_2.t(sunrise) * 60).toFloat() + f_2.x(sunrise)
            val sunsetMinutes = (f_2.t(sunset) * 60).toFloat() + f_2.x(sunset)
            val minutesPerDay = 1440f
            // Adding a full day before the modulo keeps the result in 0..24 hours when sunset's
            // clock time is earlier than sunrise's. Example: sunrise 22:00 (1320) and sunset 02:00
            // (120) give (120 + 1440 - 1320) % 1440 / 60 = 4 hours.
            dayLength = i_2.f((sunsetMinutes + minutesPerDay - sunriseMinutes) % minutesPerDay / 60.0f)
        }
        sb.append(dayLength)
        return sb.toString()
    }

    @JvmStatic
    fun formatSunrise(momentModel: MomentModel): String {
        val sunRiseSetTime: h_2 = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunrise = sunRiseSetTime.c()
        // A zero time is shown as the lowercased "Absent" text instead of a formatted clock time.
        val tmp = if (sunrise != 0L) {
            m_2.f(n_2.c(), sunrise, false, true)
        } else {
            a_2.g("Absent").lowercase()
        }
        return a_2.g("Sunrise") + " " +
            tmp
    }

    @JvmStatic
    fun formatSunset(momentModel: MomentModel): String {
        val sunRiseSetTime: h_2 = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunset = sunRiseSetTime.f()
        val tmp = if (sunset != 0L) {
            m_2.f(n_2.c(), sunset, false, true)
        } else {
            a_2.g("Absent").lowercase()
        }
        return a_2.g("Sunset") + " " +
            tmp
    }
}
