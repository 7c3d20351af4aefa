package yo.lib.mp.model.location.sun

/**
 * Where the sun stands.
 */
class SunMoonState(val sunPosition: SunPosition)

/**
 * The sun's elevation above the horizon in degrees; NaN when the place is unknown.
 */
class SunPosition(val elevation: Double)
