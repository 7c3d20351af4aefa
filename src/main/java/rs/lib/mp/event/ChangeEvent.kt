package rs.lib.mp.event

/**
 * An event telling that a value changed.
 */
open class ChangeEvent(type: String = "change", @JvmField val value: Any? = null) : EventBase(type)
