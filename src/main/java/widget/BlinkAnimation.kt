package widget

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import time.Timer

/**
 * Blinks the target while running: every half second it is hidden or shown again. stop() leaves
 * it shown.
 */
class BlinkAnimation(val target: DisplayObject) {
    private val timer = Timer(500L)

    /**
     * Flips on each tick, so one hide-and-show cycle takes a second.
     */
    private val onTick = EventListener<EventBase> { target.isVisible = !target.isVisible }

    init {
        timer.onTick.add(onTick)
    }

    fun start() {
        timer.start()
    }

    fun stop() {
        timer.stop()
        // Shown again whatever phase stop came in.
        target.isVisible = true
    }
}
