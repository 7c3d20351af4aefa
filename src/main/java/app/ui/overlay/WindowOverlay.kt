/*
 * Base for a clipped overlay on a window, whose start and finish must alternate: each throws if
 * called twice in a row, finish dispatches finishedEvent after onFinish, and callbacks go straight
 * to the subclass's doRunCallback.
 */
package app.ui.overlay

import window.Window
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.display.GlContainer

abstract class WindowOverlay(protected val window: Window) : GlContainer() {
    private var running = false
    val finishedEvent = EventDispatcher<Any?>()
    var enabled = false

    init {
        isClipToBounds = true
    }

    protected abstract fun onFinish()
    protected abstract fun onStart()
    protected abstract fun doRunCallback(callback: () -> Unit)

    fun runWithCallback(callback: () -> Unit) {
        doRunCallback(callback)
    }

    fun finish() {
        if (!running) {
            throw Error("Not running")
        }
        onFinish()
        running = false
        finishedEvent.dispatch(null)
    }

    fun start() {
        if (running) {
            throw Error("Already running")
        }
        onStart()
        running = true
    }
}
