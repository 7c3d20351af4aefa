package yo.lib.mp.model.weather

import i18n.Localization
import kotlin.math.roundToInt

/**
 * Writes weather values for display, metric; a value that was not reported shows as "?".
 */
object WeatherUtil {
    /**
     * The current temperature, e.g. "15°"; see the other formatTemperature for the flags.
     */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, showUnit: Boolean, showPlus: Boolean): String =
        formatTemperature(weather, weather.temperature, showUnit, showPlus)

    /**
     * [temperature] of [weather] in whole degrees, with "C" after the degree sign when [showUnit]
     * and a "+" before values above zero when [showPlus].
     */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, temperature: Temperature, showUnit: Boolean, showPlus: Boolean): String {
        val value = temperature.value
        // Both an error and a null value show "?", even when the other says otherwise.
        if (!weather.have || !temperature.isProvided() || value == null) return "?"
        val degrees = value.roundToInt()
        // The plus is decided after rounding, so 0.4 shows "0°", not "+0°". Ties round up, so -0.5
        // gives "0°".
        val sign = if (showPlus && degrees > 0) "+" else ""
        return sign + degrees + "°" + if (showUnit) "C" else ""
    }

    /**
     * The pressure in whole hectopascals, e.g. "1013 hPa".
     */
    @JvmStatic
    fun formatPressureValue(weather: MomentWeather): String {
        val value = weather.pressure.value
        if (!weather.have || !weather.pressure.isProvided() || value == null) return "?"
        return "${value.roundToInt()} hPa"
    }

    /**
     * The visibility line: kilometres from 1 km on ("Visibility 10 km", "Visibility 2.5 km"),
     * metres below.
     */
    @JvmStatic
    fun formatVisibility(weather: MomentWeather): String {
        val value = weather.visibility.value
        val text = when {
            !weather.have || !weather.visibility.isProvided() || value == null -> "?"
            // The threshold is tested before rounding, so 999.6 m shows as "1000 m" and never "1
            // km".
            value >= 1000f -> {
                // For example, 2460 m is 24.6 tenths, rounded to 25, giving "2.5 km". 10,020 m
                // gives 100 tenths, shown as "10 km".
                val tenths = (value / 100f).roundToInt()
                (if (tenths % 10 == 0) "${tenths / 10}" else "${tenths / 10}.${tenths % 10}") + " km"
            }
            else -> "${value.roundToInt()} m"
        }
        return Localization.tr("Visibility") + " " + text
    }

    /**
     * How long before [time] (UTC milliseconds) the report was made, e.g. "Updated 5 min ago",
     * "Updated 2 h ago"; under a minute, or a report stamped later than [time], is "just now".
     */
    @JvmStatic
    fun formatUpdateTime(weather: MomentWeather, time: Long): String {
        val age = time - weather.updateTime
        val text = when {
            // Checked first, so an unknown stamp never reaches the age tests.
            !weather.have || weather.updateTime == 0L -> "?"
            // A negative age, from a report stamped after time, also lands here.
            age < MINUTE_MS -> Localization.tr("just now")
            age < HOUR_MS -> "${age / MINUTE_MS} " + Localization.tr("min ago")
            else -> "${age / HOUR_MS} " + Localization.tr("h ago")
        }
        return Localization.tr("Updated") + " " + text
    }

    private const val MINUTE_MS = 60_000L
    private const val HOUR_MS = 3_600_000L
}
