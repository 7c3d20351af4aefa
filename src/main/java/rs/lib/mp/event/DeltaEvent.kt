package rs.lib.mp.event

/**
 * An event that carries what changed.
 */
open class DeltaEvent(type: String = "delta", @JvmField val delta: Any?) : EventBase(type)
