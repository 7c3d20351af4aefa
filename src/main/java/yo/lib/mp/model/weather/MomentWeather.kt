package yo.lib.mp.model.weather

/**
 * The weather at a moment as the provider reported it; [have] is false until a report arrived.
 */
class MomentWeather(private val sunElevation: () -> Double) {
    /**
     * WeatherUtil shows "?" for every value while this is false, whatever the fields hold.
     */
    var have = false
    val temperature = Temperature()
    val pressure = Pressure()
    val sky = WeatherSky()
    val water = WeatherWater()
    val ultraVioletIndex = WeatherValue<Int>()

    /** Metres. */
    val visibility = WeatherValue<Float>()

    /** When the provider made the report, UTC milliseconds; 0 when unknown. */
    var updateTime = 0L
    /**
     * Null when there is no page at all, and a link may still carry a null url.
     */
    var link: WeatherLink? = null
    var providerId: String? = null

    /** True when the station's own report was replaced by the provider's data. */
    var substituted = false

    fun isSubstituted(): Boolean = substituted

    /** True while the sun of the moment is below the horizon. */
    fun isNight(): Boolean = sunElevation() < 0
}
