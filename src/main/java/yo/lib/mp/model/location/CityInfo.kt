package yo.lib.mp.model.location

/**
 * A city: where it lies (degrees, east and north positive), its UTC offset in hours and the
 * weather station reporting for it, if any.
 */
class CityInfo(
    val latitude: Double,
    val longitude: Double,
    val timeZone: Float,
    val stationInfo: StationInfo?,
)

/**
 * A weather station by its name.
 */
class StationInfo(val name: String)
