package rs.lib.mp.pixi

import rs.lib.mp.event.EventBase

/**
 * A touch event in stage pixels. Actions follow Android's MotionEvent: 0 down, 1 up, 2 move,
 * 3 cancel, 5 pointer down, 6 pointer up.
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
        private set

    /** Whether the gesture has moved beyond the drag threshold on each axis. */
    var isDraggedX = false
        private set
    var isDraggedY = false
        private set

    fun action(): Int = action

    fun x(): Float = x

    fun y(): Float = y

    fun isDownAction(): Boolean = action == 0 || action == 5

    fun isUpAction(): Boolean = action == 1 || action == 6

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
