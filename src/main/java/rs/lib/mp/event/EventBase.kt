package rs.lib.mp.event

/**
 * A dispatched event with its type name.
 */
open class EventBase(@JvmField val type: String = "") {
    /**
     * EventDispatcher never sets target.
     */
    @JvmField
    var target: Any? = null

    override fun toString(): String = "EventBase(type=$type)"
}
