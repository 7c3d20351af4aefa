/*
 * Base for tutorial guides that follow a Host's window: start() subscribes to window activation,
 * state and view events, and stop() removes them, unregisters from the host, notifies onFinished
 * and disposes. Condition events recompute checkConditions() and call onActivated() or
 * onDeactivated() only when the result flips, while raw activate and deactivate events call the
 * hooks directly. Subclasses override the empty hooks; dispose() runs onDispose() once.
 */
package tutorial2

import core.Host
import window.Window
import core.Diagnostics
import ui.View
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener

open class TutorialGuide(protected val host: Host) {
    var active = false
    /**
     * True once the guide has been finished via finish().
     */
    var finished = false
    protected var disposed = false
    protected var conditionsMet = false

    val onFinished = EventDispatcher<TutorialGuide>()

    private val onActivatedListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            onActivated()
        }
    }

    private val onDeactivatedListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            onDeactivated()
        }
    }

    private val onConditionListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            update()
        }
    }

    private val onStateChangeListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            update()
        }
    }

    private val onViewListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            update()
        }
    }

    private fun checkConditions(): Boolean {
        // Any one of the three window states is enough for the conditions to hold.
        return window.isStateActive() || window.getActivation().isActive() || window.isViewActive()
    }

    private fun update() {
        val conditionsMet = checkConditions()
        // Only a change in the combined result fires a hook, so repeated events with the same
        // outcome do nothing.
        if (this.conditionsMet == conditionsMet) {
            return
        }
        this.conditionsMet = conditionsMet

        if (conditionsMet) {
            onActivated()
        } else {
            onDeactivated()
        }
    }

    fun finish() {
        // The flag is set before stop() so listeners of onFinished see finished as true.
        finished = true
        stop()
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        // Because disposed is set first, the stop() that finish() reaches calls dispose() again,
        // which returns early, so onDispose() runs exactly once.
        if (active) {
            finish()
        }
        onDispose()
    }

    protected open fun onDispose() {
    }

    protected open fun onStop() {
    }

    protected open fun onActivated() {
    }

    protected open fun onDeactivated() {
    }

    protected open fun onStart() {
    }

    fun stop() {
        // Calling stop() on an inactive guide only records diagnostics and returns.
        if (!active) {
            Diagnostics.put("this", toString())
            Diagnostics.capture(IllegalStateException("Guide was finished, skipped"))
            return
        }
        active = false
        window.onActivate.removeEventListener(onActivatedListener)
        window.onDeactivate.removeEventListener(onDeactivatedListener)
        window.getActivation().onChange.removeEventListener(onConditionListener)
        window.onStateChange.removeEventListener(onStateChangeListener)
        window.onViewChange.removeEventListener(onViewListener)
        onStop()
        host.unregister(this)
        onFinished.dispatch(this)
        // With active already false, dispose() here skips finish() and goes straight to
        // onDispose().
        dispose()
    }

    protected val view: View
        get() {
            // The window content is validated before the view is returned, so subclasses read it
            // after layout.
            window.getContent().validate()
            return window.getContext().view()
        }

    protected val window: Window
        get() = host.getWindow()

    fun start() {
        active = true
        window.onActivate.addEventListener(onActivatedListener)
        window.onDeactivate.addEventListener(onDeactivatedListener)
        window.getActivation().onChange.addEventListener(onConditionListener)
        window.onStateChange.addEventListener(onStateChangeListener)
        window.onViewChange.addEventListener(onViewListener)
        // The baseline is recorded without firing onActivated(), so a guide that starts while the
        // conditions already hold gets no activation hook from update() until the result changes.
        conditionsMet = checkConditions()
        onStart()
    }

}
