package yo.lib.mp.model.weather

/**
 * Weather providers.
 */
object WeatherManager {
    /**
     * Keys match provider ids exactly and case-sensitively. Any other spelling shows as the raw
     * id.
     */
    private val shortProviderNames = mapOf(
        "foreca" to "Foreca",
        "yrno" to "yr.no",
        "openweathermap" to "OWM",
        "metar" to "METAR",
        "nws" to "NWS",
    )

    /**
     * The short name shown for the provider [providerId]; an unknown provider shows its id.
     */
    @JvmStatic
    fun getShortProviderName(providerId: String): String = shortProviderNames[providerId] ?: providerId
}
