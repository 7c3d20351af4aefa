package yo.lib.mp.gl.landscape.core

import android.view.MotionEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.RsEvent

/**
 * Swiping the landscape sideways moves the moment's time: a swipe over the visible width is
 * [HOURS_PER_WIDTH] hours, to the left forward. onSwipeStart and onSwipeEnd frame each swipe.
 */
class TimeSwipeController(private val view: LandscapeView) {
    @JvmField
    val onSwipeStart = EventDispatcher<EventBase>()

    @JvmField
    val onSwipeEnd = EventDispatcher<EventBase>()

    private var startX = 0f
    private var startTimeMs = 0L
    private var swiping = false

    private val motionListener = object : EventListener<RsEvent> {
        override fun onEvent(value: RsEvent) {
            onMotion(value)
        }
    }

    init {
        view.setInteractive(true)
        view.onMotion.add(motionListener)
    }

    /** Keeps the touch area on the whole view. */
    fun updateHitArea() {
        view.setHitRect(Rect(0f, 0f, view.getWidth(), view.getHeight()))
    }

    private fun onMotion(e: RsEvent) {
        val context = view.landscape.context ?: return
        val moment = context.model.moment
        if (e.isDownAction()) {
            startX = e.x()
            startTimeMs = moment.getTimeMs()
            // The down is consumed so the following moves come to this view.
            e.consumed = true
            return
        }
        if (e.action() == MotionEvent.ACTION_MOVE && e.isDraggedX) {
            if (!swiping) {
                swiping = true
                onSwipeStart.dispatch(EventBase("swipeStart"))
            }
            // The stage width of the visible part of the view
            val width = view.getVisibleWidth() * view.getScaleX()
            // Before the view has a width, the time is left alone.
            if (width > 0f) {
                // Each move is measured from the swipe's start, not from the last move. Dragging
                // 540 px left over a 1080 px wide view is +6 hours; dragging right goes back in
                // time.
                val hours = (startX - e.x()) / width * HOURS_PER_WIDTH
                moment.setTimeMs(startTimeMs + (hours * HOUR_MS).toLong())
            }
            e.consumed = true
            return
        }
        // An up or cancel without a swipe, such as a tap, is not consumed.
        if ((e.isUpAction() || e.action() == MotionEvent.ACTION_CANCEL) && swiping) {
            swiping = false
            onSwipeEnd.dispatch(EventBase("swipeEnd"))
            e.consumed = true
        }
    }

    companion object {
        const val HOURS_PER_WIDTH = 12f
        private const val HOUR_MS = 3_600_000.0
    }
}
