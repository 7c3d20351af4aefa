package rs.lib.mp.event

/**
 * Dispatches values to its listeners in the order they were added. A listener added or removed
 * during a dispatch takes effect from the next dispatch on; a removed listener is not called.
 */
open class EventDispatcher<T> {
    private class Entry<T>(val listener: Any, val once: Boolean, val call: (T) -> Unit) {
        var removed = false
    }

    /**
     * entries is replaced, never changed in place, so a dispatch iterating an older list is not
     * disturbed by adds or removes.
     */
    private var entries = ArrayList<Entry<T>>()

    fun add(listener: EventListener<T>) {
        entries = ArrayList(entries).apply { add(Entry(listener, false) { listener.onEvent(it) }) }
    }

    fun addOnce(listener: EventListener<T>) {
        entries = ArrayList(entries).apply { add(Entry(listener, true) { listener.onEvent(it) }) }
    }

    fun remove(listener: EventListener<T>) {
        removeEntry(listener)
    }

    fun addEventListener(listener: EventListener<T>) = add(listener)

    fun removeEventListener(listener: EventListener<T>) = remove(listener)

    fun subscribe(callback: (T) -> Unit) {
        entries = ArrayList(entries).apply { add(Entry(callback, false, callback)) }
    }

    fun unsubscribe(callback: (T) -> Unit) {
        removeEntry(callback)
    }

    fun removeAll() {
        // Flagging the entries makes a dispatch under way skip the rest.
        entries.forEach { it.removed = true }
        entries = ArrayList()
    }

    fun dispatch(value: T) {
        val current = entries
        for (entry in current) {
            if (entry.removed) continue
            // A once entry is removed before its call, so a dispatch from inside the listener does
            // not call it again.
            if (entry.once) removeEntry(entry.listener)
            entry.call(value)
        }
    }

    private fun removeEntry(listener: Any) {
        // Only the first entry matching by equals is removed; a listener added twice needs two
        // removals.
        val index = entries.indexOfFirst { it.listener == listener }
        if (index == -1) return
        entries[index].removed = true
        entries = ArrayList(entries).apply { removeAt(index) }
    }
}
