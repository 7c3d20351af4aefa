package time

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Writes clock times and durations. Times are the location's clock times in milliseconds, so
 * their UTC fields are read.
 */
object TimeFormatter {
    /**
     * [timeMs] as a clock time in [format], with seconds when [seconds] and, for 12 hours, the
     * AM/PM marker when [amPm].
     */
    @JvmStatic
    fun format(format: TimeFormat, timeMs: Long, seconds: Boolean, amPm: Boolean): String {
        var pattern = if (format == TimeFormat.H24) "HH:mm" else "h:mm"
        if (seconds) pattern += ":ss"
        if (format == TimeFormat.H12 && amPm) pattern += " a"
        val dateFormat = SimpleDateFormat(pattern, Locale.US)
        // UTC, so the fields come out as stored; the default zone would shift the clock time by
        // its offset.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(timeMs)
    }

    /**
     * A duration of [hours] as hours and minutes, e.g. 12.5 gives "12:30".
     */
    @JvmStatic
    fun formatHours(hours: Float): String {
        // Rounding to whole minutes first keeps 1.999 hours as "2:00" rather than "1:60".
        val minutes = (hours * 60).roundToInt()
        return "${minutes / 60}:" + (minutes % 60).toString().padStart(2, '0')
    }
}
