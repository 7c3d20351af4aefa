/*
 * Finds which display object a touch falls on and delivers the event to that object and its
 * interactive ancestors. dispatchEvent picks the nearest interactive ancestor of the topmost hit,
 * or the stage. On a down action it captures that object as activeTarget, so later moves and ups
 * go to it until an up or cancel. dispatchMotion records where a press began and marks later
 * events as dragged on each axis past the threshold. It sends every event to eventDispatcher
 * first, then bubbles it up the parent chain. Hit tests map the screen point into each object's
 * local space through the inverse of its world transform.
 */
package rs.lib.mp.pixi

import android.view.MotionEvent
import input.TouchConfig
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import kotlin.math.abs

/** Dispatches stage-level touch/mouse events through display objects. */
class StageInputDispatcher(private val stage: PixiStage) {
    /**
     * Set on a down action and cleared on an up action; null means no press is being tracked.
     */
    private var dragStart: DragStart? = null
    private var activeTarget: DisplayObject? = null
    val eventDispatcher = EventDispatcher<EventBase>()

    /**
     * Children are tried from the last index to the first and the first hit wins, so later
     * children take priority; the object itself is tested only when no child was hit. Inside an
     * interactive container other than the stage, non-interactive Sprites also count as hits.
     */
    private fun hitTestChildren(dob: DisplayObject, x: Float, y: Float, ignoreInteractive: Boolean): DisplayObject? {
        if (!dob.isVisible) return null
        if (dob is DisplayObjectContainer) {
            var i = dob.children.size - 1
            while (i >= 0) {
                val child = dob.getChildAt(i)
                val childIgnoresInteractive = dob.isInteractive && dob != stage || ignoreInteractive
                val r = hitTestChildren(child, x, y, childIgnoresInteractive)
                if (r != null) return r
                i--
            }
        }
        if (!dob.isInteractive && (!ignoreInteractive || dob !is Sprite)) return null
        return if (hitTest(dob, x, y)) dob else null
    }

    /**
     * True if the object or any visible descendant contains the point, whatever its interactivity;
     * the result tells each handler whether the pointer is still over it.
     */
    private fun hitTestAny(dob: DisplayObject?, x: Float, y: Float): Boolean {
        if (dob == null) return false
        if (!dob.isVisible) return false
        if (hitTest(dob, x, y)) return true
        if (dob is DisplayObjectContainer) {
            val n = dob.children.size
            for (i in 0 until n) {
                val r = hitTestAny(dob.getChildAt(i), x, y)
                if (r) return true
            }
        }
        return false
    }

    private fun dispatchMotion(initialTarget: DisplayObject?, event: RsEvent) {
        if (event.isDownAction()) {
            val start = DragStart(event.x(), event.y())
            dragStart = start
            event.rememberDragStart(start)
        } else {
            val dragStart = dragStart
            if (dragStart != null) {
                val dx = event.x() - dragStart.x
                val dy = event.y() - dragStart.y
                event.markDraggedX(abs(dx) > TouchConfig.dragThreshold())
                event.markDraggedY(abs(dy) > TouchConfig.dragThreshold())
            }
        }
        event.target = initialTarget
        eventDispatcher.dispatch(event)
        var dob = initialTarget
        while (dob != null) {
            if (dob.isInteractive) {
                // Each interactive handler must set propagate back to true for the event to reach
                // the next interactive ancestor.
                event.propagate = false
                event.target = dob
                dob.setHit(hitTestAny(dob, event.x(), event.y()))
                dob.motion(event)
                if (!event.propagate) break
            }
            dob = dob.parent
        }
        if (event.isUpAction()) {
            dragStart = null
        }
    }

    private fun findInteractiveTarget(x: Float, y: Float): DisplayObject {
        var dob = pickAt(x, y)
        while (dob != null && !dob.isInteractive) {
            dob = dob.parent
        }
        if (dob == null) dob = stage
        return dob
    }

    private fun hitTest(dob: DisplayObject, x: Float, y: Float): Boolean {
        if (!dob.wantHitTest()) return false
        val m = dob.worldTransform
        val m0 = m[0]
        val m1 = m[1]
        val m2 = m[2]
        val m3 = m[3]
        val m4 = m[4]
        val m5 = m[5]
        // Inverts the affine map x' = m0*x + m1*y + m2, y' = m3*x + m4*y + m5; for
        // [2,0,10,0,2,20], the point (14,24) becomes local (2,2).
        val det = 1f / (m0 * m4 - m1 * m3)
        val localX = m4 * det * x - m1 * det * y + (m1 * m5 - m4 * m2) * det
        val localY = m0 * det * y - m3 * det * x + (-m0 * m5 + m3 * m2) * det
        return dob.hitTest(localX, localY)
    }

    fun pickAt(x: Float, y: Float): DisplayObject? {
        return hitTestChildren(stage, x, y, false)
    }

    fun dispatchEvent(rsEvent: RsEvent, time: Long) {
        val action = rsEvent.action()
        val interactiveTarget = findInteractiveTarget(rsEvent.x(), rsEvent.y())
        // Actions other than down and pointer down go to the target captured by the last press.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
            val current = activeTarget
            // A captured object that has left the stage hands its capture to the stage.
            if (current != null && !current.isOnStage) activeTarget = stage
            val target = activeTarget
            if (target != null) {
                rsEvent.target = target
                dispatchMotion(target, rsEvent)
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                    // Up and cancel release the capture.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) activeTarget = null
                }
                return
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            activeTarget = interactiveTarget
            interactiveTarget.setHit(true)
        }
        val active = activeTarget
        // Without a capture, events over an interactive object are dropped and only those over
        // empty space reach the stage.
        if (active == null && interactiveTarget != stage) return
        dispatchMotion(active ?: interactiveTarget, rsEvent)
    }
}
