package thunder

import rs.lib.mp.event.EventBase

/**
 * Tells the listeners of [Thunder] that a bolt started, flashed, finished or was reset.
 */
class ThunderboltEvent(type: String, private val bolt: Thunderbolt) : EventBase(type) {
    fun getBolt(): Thunderbolt = bolt
}
