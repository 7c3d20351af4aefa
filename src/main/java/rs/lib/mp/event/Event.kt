package rs.lib.mp.event

/**
 * An event with a payload.
 */
open class Event(type: String = "", @JvmField val data: Any? = null) : EventBase(type)
