package timeutil

import java.util.TimeZone

/**
 * Time helpers.
 */
object TimeUtil {
    /** Divides wall-clock time for blinking and pulsing; 1 at normal speed. */
    @JvmField
    var timeScale = 1.0

    /** The UTC time [utcMs] moved to the default time zone's local time. */
    @JvmStatic
    fun localTime(utcMs: Long): Long = utcMs + TimeZone.getDefault().getOffset(utcMs)

    /** True for the time 0, which stands for no time. */
    @JvmStatic
    fun isNaN(time: Long): Boolean = time == 0L

    /** The hour (0-23) of a clock time in milliseconds, read from its UTC fields. */
    @JvmStatic
    fun getHours(time: Long): Int = Math.floorMod(time, 86_400_000L).toInt() / 3_600_000

    /** The minute (0-59) of a clock time in milliseconds, read from its UTC fields. */
    @JvmStatic
    fun getMinutes(time: Long): Int = Math.floorMod(time, 3_600_000L).toInt() / 60_000
}
