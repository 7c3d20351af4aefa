package yo.lib.mp.model.location

import rs.lib.mp.time.Moment

/**
 * A place the app shows, with its own moment; [cityInfo] is null while no city is chosen.
 */
class Location(private val cityInfo: CityInfo?) {
    @JvmField
    val moment = Moment()

    /**
     * Always the city given at construction, never replaced.
     */
    fun resolveCityInfo(): CityInfo? = cityInfo
}
