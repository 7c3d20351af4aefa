package thunder

import rs.lib.mp.event.EventBase

/**
 * Tells of a step in a thunderbolt's life (start, flash, finish, reset).
 */
class ThunderboltEvent(type: String, private val bolt: Thunderbolt) : EventBase(type) {
    /**
     * The same bolt object comes with each of its events.
     */
    fun getBolt(): Thunderbolt = bolt
}
