package yo.lib.mp.model.weather

/**
 * The weather at a moment as the provider reported it; [have] is false until a report arrived.
 */
class MomentWeather {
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
    var link: WeatherLink? = null
    var providerId: String? = null

    /** True when the station's own report was replaced by the provider's data. */
    var substituted = false

    /** True when the report was made at night. */
    var night = false

    fun isSubstituted(): Boolean = substituted

    fun isNight(): Boolean = night
}
