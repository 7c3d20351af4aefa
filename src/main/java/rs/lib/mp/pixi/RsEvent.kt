package rs.lib.mp.pixi

import android.view.MotionEvent
import rs.lib.mp.event.EventBase

/**
 * A touch event in stage pixels, with the action of Android's MotionEvent.
 */
class RsEvent(private val action: Int, private val x: Float, private val y: Float) : EventBase("motion") {
    /** Set by a handler to pass the event on to the next interactive ancestor. */
    @JvmField
    var propagate = false

    /** Set by a handler that used the event. */
    @JvmField
    var consumed = false

    /** The press this gesture started with. */
    var dragStart: DragStart? = null
        /**
         * Written only through rememberDragStart.
         */
        private set

    /** Whether the gesture has moved beyond the drag threshold on each axis. */
    var isDraggedX = false
        private set
    var isDraggedY = false
        private set

    fun action(): Int = action

    fun x(): Float = x

    fun y(): Float = y

    /**
     * A further finger's press (ACTION_POINTER_DOWN) counts as a down too; move and cancel actions
     * are neither down nor up.
     */
    fun isDownAction(): Boolean = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN

    fun isUpAction(): Boolean = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP

    fun rememberDragStart(start: DragStart) {
        dragStart = start
    }

    fun markDraggedX(value: Boolean) {
        isDraggedX = value
    }

    fun markDraggedY(value: Boolean) {
        isDraggedY = value
    }
}
