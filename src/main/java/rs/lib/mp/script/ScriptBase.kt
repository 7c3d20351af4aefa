package rs.lib.mp.script

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase

/**
 * A script that takes its ticks as events ("tick" DeltaEvents carrying the delta) and keeps the
 * time of its last step in [lastTime].
 */
abstract class ScriptBase : Script() {
    protected var lastTime = 0L

    override fun doTick(delta: Long) {
        // Each tick makes a new event; lastTime is left to subclasses to keep.
        onTick(DeltaEvent("tick", delta))
    }

    protected open fun onTick(event: EventBase) {
    }
}
