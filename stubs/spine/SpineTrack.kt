// Stand-in for the Spine runtime's track entry, which cannot be had here. The entry plays its
// animation from the start time to the end time (by default the whole animation); it then loops
// or finishes. A new entry mixes in from the one it replaces over the mix duration; with
// holdPrevious the previous entry is held still while it mixes out.
package spine

class SpineTrack internal constructor(duration: Float, private val loop: Boolean) {
    private var startTime = 0f
    private var endTime = duration
    private var mixDuration = 0f
    private var holdPrevious = false
    private var elapsed = 0f
    private var finished = false
    private var mixTime = 0f

    /** The entry this one mixes in from, until the mix is over. */
    internal var mixingFrom: SpineTrack? = null

    /** The entry queued to play when this one finishes. */
    internal var next: SpineTrack? = null

    fun setStartTime(value: Float) {
        startTime = value
    }

    fun setEndTime(value: Float) {
        endTime = value
    }

    fun setMixDuration(value: Float) {
        mixDuration = value
    }

    fun setHoldPrevious(value: Boolean) {
        holdPrevious = value
    }

    fun isFinished(): Boolean = finished

    /** Advances by delta seconds of animation time. */
    internal fun update(delta: Float) {
        val from = mixingFrom
        if (from != null) {
            mixTime += delta
            if (!holdPrevious) from.update(delta)
            if (mixTime >= mixDuration) mixingFrom = null
        }
        if (finished) return
        elapsed += delta
        val length = endTime - startTime
        if (elapsed >= length) {
            if (loop && length > 0f) {
                elapsed %= length
            } else {
                elapsed = maxOf(0f, length)
                finished = true
            }
        }
    }
}
