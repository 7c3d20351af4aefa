package ticker

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher

/**
 * The renderer's frame clock: once a frame the renderer sets [time] and calls [tick] with the ms
 * since the last frame; listeners of [tickEvent] then get a DeltaEvent("tick") with that delta.
 */
class Ticker {
    /** Time of the current frame, in ms. */
    var time = 0L

    val tickEvent = EventDispatcher<EventBase>()

    /** Ms since the previous frame, as passed to the last [tick]. */
    var deltaTime = 0L
        private set

    private var disposed = false

    fun tick(delta: Long) {
        // After dispose, ticks are ignored and deltaTime keeps its last value.
        if (disposed) return
        deltaTime = delta
        // deltaTime is set before dispatch, so listeners can read it.
        tickEvent.dispatch(DeltaEvent("tick", delta))
    }

    fun dispose() {
        disposed = true
        tickEvent.removeAll()
    }
}
