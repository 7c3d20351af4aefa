package yo.lib.mp.model.location.moment

/**
 * The local day of a moment.
 */
class Day(val sunRiseSetTime: SunRiseSetTime)
