package yo.lib.mp.model.location.moment

/**
 * A day's sunrise (start) and sunset (finish) as the location's clock times in milliseconds (their
 * UTC fields read the local clock); 0 when the sun does not rise or set that day.
 */
class SunRiseSetTime(private val start: Long, private val finish: Long) {
    /**
     * Also 0 when the location has no city.
     */
    fun getStart(): Long = start

    /**
     * Same zero rules as the start.
     */
    fun getFinish(): Long = finish
}
