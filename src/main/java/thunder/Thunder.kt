package thunder

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import time.Timer

/**
 * The thunderbolts of a landscape. A strike starts a bolt, flashes it [FLASH_DELAY_MS] later and
 * finishes it [FLASH_MS] after the flash; reset finishes nothing and tells listeners to forget
 * every bolt.
 */
class Thunder {
    val onBoltStart = EventDispatcher<ThunderboltEvent>()
    val onBoltFlash = EventDispatcher<ThunderboltEvent>()
    val onBoltFinish = EventDispatcher<ThunderboltEvent>()
    val onBoltReset = EventDispatcher<ThunderboltEvent>()

    private val timers = HashMap<Thunderbolt, Timer>()

    /** Strikes a bolt at x (-1..1). */
    fun strike(x: Float) {
        val bolt = Thunderbolt(x)
        onBoltStart.dispatch(ThunderboltEvent("start", bolt))
        // Two ticks: the first, after FLASH_DELAY_MS, flashes and the second, FLASH_MS later,
        // finishes; e.g. 100 ms, then 300 ms, 400 ms in all.
        val timer = Timer(FLASH_DELAY_MS, 2)
        var step = 0
        timer.onTick.add(object : EventListener<EventBase> {
            override fun onEvent(value: EventBase) {
                step++
                if (step == 1) {
                    onBoltFlash.dispatch(ThunderboltEvent("flash", bolt))
                    timer.setDelay(FLASH_MS)
                } else {
                    timer.stop()
                    // Removed, so a later reset does not report a finished bolt.
                    timers.remove(bolt)
                    onBoltFinish.dispatch(ThunderboltEvent("finish", bolt))
                }
            }
        })
        timers[bolt] = timer
        timer.start()
    }

    /** Drops the bolts under way; each is reported by onBoltReset and never finishes. */
    fun reset() {
        // Iterates a copy, so listeners can change timers during the loop.
        for ((bolt, timer) in HashMap(timers)) {
            timer.stop()
            onBoltReset.dispatch(ThunderboltEvent("reset", bolt))
        }
        timers.clear()
    }

    fun dispose() {
        // Reset first, so listeners still hear onBoltReset before they are removed.
        reset()
        onBoltStart.removeAll()
        onBoltFlash.removeAll()
        onBoltFinish.removeAll()
        onBoltReset.removeAll()
    }

    companion object {
        const val FLASH_DELAY_MS = 100L
        const val FLASH_MS = 300L
    }
}
