/*
 * Builds localized one-line labels for a MomentModel's day length, sunrise and sunset from its
 * SunRiseSetTime. Each label starts with a translated title, and shows a lowercased "Absent" text
 * when the time is missing. All three require sunRiseSetTime to be non-null.
 */
package yo.lib.mp.model.location.moment

import i18n.Localization
import time.TimeFormat
import time.TimeFormatter
import timeutil.TimeUtil

object MomentModelUtil {
    @JvmStatic
    fun formatDayLength(momentModel: MomentModel): String {
        val sb = StringBuilder(Localization.tr("Day Length"))
        sb.append(" ")
        // checkNotNull throws IllegalStateException when the day has no sunRiseSetTime.
        val sunRiseSetTime: SunRiseSetTime = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunrise = sunRiseSetTime.getStart()
        val sunset = sunRiseSetTime.getFinish()
        val dayLength: String
        if (TimeUtil.isNaN(sunrise) || TimeUtil.isNaN(sunset)) {
            dayLength = Localization.tr("Absent").lowercase()
        } else {
            // Minutes since midnight; the difference wraps over midnight and is converted to hours
            val sunriseMinutes = (TimeUtil.getHours(sunrise) * 60).toFloat() + TimeUtil.getMinutes(sunrise)
            val sunsetMinutes = (TimeUtil.getHours(sunset) * 60).toFloat() + TimeUtil.getMinutes(sunset)
            val minutesPerDay = 1440f
            // Seconds are ignored. For sunrise 22:00 (1320) and sunset 02:00 (120), (120 + 1440 -
            // 1320) % 1440 = 240 minutes, so 4.0 hours are formatted.
            dayLength = TimeFormatter.formatHours((sunsetMinutes + minutesPerDay - sunriseMinutes) % minutesPerDay / 60.0f)
        }
        sb.append(dayLength)
        return sb.toString()
    }

    @JvmStatic
    fun formatSunrise(momentModel: MomentModel): String {
        val sunRiseSetTime: SunRiseSetTime = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunrise = sunRiseSetTime.getStart()
        // Here a value of 0 marks a missing sunrise, rather than the NaN test used for day length.
        val sunriseText = if (sunrise != 0L) {
            TimeFormatter.format(TimeFormat.current(), sunrise, false, true)
        } else {
            Localization.tr("Absent").lowercase()
        }
        return Localization.tr("Sunrise") + " " +
            sunriseText
    }

    @JvmStatic
    fun formatSunset(momentModel: MomentModel): String {
        val sunRiseSetTime: SunRiseSetTime = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunset = sunRiseSetTime.getFinish()
        // The sunset label uses the same 0 test on the finish time.
        val sunsetText = if (sunset != 0L) {
            TimeFormatter.format(TimeFormat.current(), sunset, false, true)
        } else {
            Localization.tr("Absent").lowercase()
        }
        return Localization.tr("Sunset") + " " +
            sunsetText
    }
}
