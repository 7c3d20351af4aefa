package signal

import rs.lib.mp.event.EventDispatcher

/**
 * A dispatcher under its signal name.
 */
open class Signal<T> : EventDispatcher<T>()
