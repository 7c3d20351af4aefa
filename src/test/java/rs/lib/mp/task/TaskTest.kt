/*
 * Checks how tasks combine, using ManualTask children that end only when told to. A composite
 * finishes with its children, fails on a child that may not fail, and cancels its running
 * children. A successive group runs one child after another. A timeout wrapper fails children that
 * are late and passes on the result of those that are not.
 */
package rs.lib.mp.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskTest {
    private val log = ArrayList<String>()

    /**
     * Logs the name when the task starts, so the log shows the start order.
     */
    private fun manual(name: String) = ManualTask().apply { onStartSignal.add(EventListener { log.add(name) }) }

    @Test
    fun compositeEndsWithItsChildren() {
        val a = manual("a")
        val ok = CompositeTask().apply { add(a) }
        ok.start()
        val late = manual("late")
        // A child added to a running composite starts at once.
        ok.add(late)
        assertEquals(listOf("a", "late"), log)
        a.done()
        assertFalse(ok.isFinished)
        late.done()
        assertTrue(ok.isSuccess)

        // The first child that may not fail ends it with its error and the others are cancelled.
        val tolerated = ManualTask()
        val failing = ManualTask()
        val other = ManualTask()
        // The second argument true lets that child fail without ending the composite; the third
        // names the group, and null means none.
        val failed = CompositeTask().apply { add(tolerated, true, null); add(failing); add(other) }
        failed.start()
        tolerated.errorFinish(RsError("error", "tolerated"))
        assertFalse(failed.isFinished)
        val error = RsError("error", "failed")
        failing.errorFinish(error)
        assertSame(error, failed.error)
        // When one child fails, the remaining children are cancelled.
        assertTrue(other.isCancelled)

        val running = ManualTask()
        val cancelled = CompositeTask().apply { add(running) }
        cancelled.start()
        cancelled.cancel()
        assertTrue(running.isCancelled)
        assertFalse(cancelled.isSuccess)
    }

    @Test
    fun successiveChildrenRunOneAfterAnother() {
        val first = manual("first")
        val second = manual("second")
        val parallel = manual("parallel")
        val task = CompositeTask().apply {
            // Children in the successive group start one at a time, each when the one before it
            // finishes; the ungrouped child starts at once.
            add(first, false, "successive")
            add(second, false, "successive")
            add(parallel)
        }
        task.start()
        assertEquals(listOf("first", "parallel"), log)
        first.done()
        assertEquals(listOf("first", "parallel", "second"), log)
        second.done()
        parallel.done()
        assertTrue(task.isSuccess)
    }

    @Test
    fun timeoutTaskFailsLateTasksAndFollowsOthers() {
        val slow = ManualTask()
        val timeout = TimeoutTask(2000, slow)
        timeout.start()
        // Still running at 1999 ms; the timeout error comes at exactly 2000 ms.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS)
        assertFalse(timeout.isFinished)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals("timeout", timeout.error!!.id)
        // The timeout does not cancel the wrapped task.
        assertTrue(slow.isRunning)

        val fast = ManualTask()
        val followed = TimeoutTask(2000, fast)
        followed.start()
        val error = RsError("error", "failed")
        fast.errorFinish(error)
        // Once the child has failed, passing the timeout does not replace its error.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertSame(error, followed.error)

        val inner = ManualTask()
        val cancelled = TimeoutTask(2000, inner)
        cancelled.start()
        // Cancelling the wrapper also cancels its child.
        cancelled.cancel()
        assertTrue(inner.isCancelled)
    }
}
