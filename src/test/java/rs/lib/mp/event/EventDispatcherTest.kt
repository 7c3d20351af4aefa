/*
 * Checks the order in which listeners run and when changes made during a dispatch take effect.
 */
package rs.lib.mp.event

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {
    @Test
    fun dispatchKeepsOrderAndAppliesChangesFromTheNextDispatch() {
        val dispatcher = EventDispatcher<Int>()
        val log = ArrayList<String>()
        val late = EventListener<Int> { log.add("late$it") }
        lateinit var removed: EventListener<Int>
        val remover = EventListener<Int> { log.add("remover$it"); dispatcher.remove(removed) }
        removed = EventListener { log.add("removed$it") }
        dispatcher.add(remover)
        dispatcher.add(removed)
        dispatcher.addOnce { log.add("once$it") }
        dispatcher.subscribe { log.add("adder$it"); if (it == 1) dispatcher.add(late) }
        // In the first dispatch the remover takes out the next listener before it runs, so
        // removed1 is never logged. The late listener, added during that dispatch, first runs in
        // the second one. The once listener runs only in the first.
        dispatcher.dispatch(1)
        dispatcher.dispatch(2)
        assertEquals(listOf("remover1", "once1", "adder1", "remover2", "adder2", "late2"), log)
    }
}
