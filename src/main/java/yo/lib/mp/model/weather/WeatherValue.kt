package yo.lib.mp.model.weather

/**
 * One reported weather value: null while not reported; [error] tells why a report failed.
 */
open class WeatherValue<T : Any> {
    var value: T? = null
    var error: String? = null

    /**
     * A value that carries an error counts as not provided and shows as "?".
     */
    fun isProvided(): Boolean = value != null && error == null
}

/** Degrees Celsius. */
class Temperature : WeatherValue<Float>()

/**
 * Hectopascals; [trend] is the change per hour in hectopascals (rising positive), NaN when not
 * reported.
 */
class Pressure : WeatherValue<Float>() {
    /**
     * NaN rather than null, because the trend sits outside value and error.
     */
    var trend = Float.NaN
}

/**
 * Cloud cover ("clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast"), the cover the weather
 * changes to, and how far the overcast transition has gone (0 to 1).
 */
class WeatherSky {
    val clouds = WeatherValue<String>()
    val cloudsNext = WeatherValue<String>()
    var overcastTransitionPhase = 0f
}

/** The water temperature at the beaches. */
class WeatherWater {
    val swimmingTemperature = Temperature()
}

/** The provider's page for this weather; [url] is null when it has none. */
class WeatherLink(val url: String?)
