/*
 * Drives Timer on the paused main looper, advancing virtual time by whole milliseconds so ticks
 * can be counted exactly.
 */
package time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.event.EventListener
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    /**
     * Moves the looper clock ahead by ms and runs every message due by then.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun timerTicksItsRepeatCountOnTheLooper() {
        var ticks = 0
        // A 100 ms delay with 3 repeats: nothing at 99 ms, the first tick at 100, then three in
        // all, after which the timer stops itself.
        val timer = Timer(100, 3)
        timer.onTick.add(EventListener { ticks++ })
        timer.start()
        idle(99)
        assertEquals(0, ticks)
        idle(1)
        assertEquals(1, ticks)
        idle(1000)
        assertEquals(3, ticks)
        assertFalse(timer.isRunning)
    }

    @Test
    fun endlessTimerPausesAndStops() {
        var ticks = 0
        val timer = Timer(50)
        timer.tickEvent.add(EventListener { ticks++ })
        timer.start()
        // No repeat count, so ticking goes on: 120 ms holds ticks at 50 and 100.
        idle(120)
        assertEquals(2, ticks)
        assertEquals(50, timer.getDeltaMs())
        timer.setPaused(true)
        idle(500)
        assertEquals(2, ticks)
        timer.setPaused(false)
        // After resuming, exactly one more tick arrives within 50 ms; no ticks were made up for
        // the paused time.
        idle(50)
        assertEquals(3, ticks)
        timer.stop()
        idle(500)
        assertEquals(3, ticks)
    }
}
