package rs.lib.mp.time

import core.Time
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher

/**
 * The point in time the app shows: live (following the wall clock) or a time that was picked,
 * e.g. by swiping the time. onChange tells of every switch.
 */
class Moment {
    @JvmField
    val onChange = EventDispatcher<EventBase>()

    private var live = true
    /**
     * Kept when going back to live; read only while not live.
     */
    private var pickedTimeMs = 0L

    fun isLive(): Boolean = live

    /**
     * UTC milliseconds: the clock's while live, otherwise the picked time.
     */
    fun getTimeMs(): Long = if (live) Time.currentMillis() else pickedTimeMs

    /**
     * The time as the clock shows it, in whole minutes.
     */
    fun getDisplayTimeMs(): Long = getTimeMs() / MINUTE_MS * MINUTE_MS

    /**
     * True while the moment shows the present: live, or a picked time within the current minute.
     */
    fun isCurrent(): Boolean = live || pickedTimeMs / MINUTE_MS == Time.currentMillis() / MINUTE_MS

    /**
     * Leaves live mode and shows [timeMs] (UTC milliseconds).
     */
    fun setTimeMs(timeMs: Long) {
        // The same picked time again dispatches no change.
        if (!live && pickedTimeMs == timeMs) return
        live = false
        pickedTimeMs = timeMs
        onChange.dispatch(EventBase("change"))
    }

    /**
     * Returns to the clock's time.
     */
    fun setLive() {
        // Already live: no change is dispatched.
        if (live) return
        live = true
        onChange.dispatch(EventBase("change"))
    }

    companion object {
        /**
         * Times are cut to whole minutes, e.g. 125000 ms shows as 120000; isCurrent compares the
         * same minute slots.
         */
        private const val MINUTE_MS = 60_000L
    }
}
