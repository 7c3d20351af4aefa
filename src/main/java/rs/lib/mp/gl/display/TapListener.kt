package rs.lib.mp.gl.display

import android.view.MotionEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiEvent
import rs.lib.mp.pixi.RsEvent

/**
 * Recognises taps on a display object: a press followed by a release over it with no drag in
 * between. Each tap goes to the handler as a "tap" PixiEvent and consumes the release.
 */
class TapListener {
    interface Handler {
        fun handle(e: PixiEvent)
    }

    private var dob: DisplayObject? = null
    private var handler: Handler? = null
    private var pressed = false

    private val motionListener = EventListener<RsEvent> { e -> onMotion(e) }

    fun attach(dob: DisplayObject, handler: Handler) {
        // Drops any earlier object first, so one listener never follows two objects.
        detach()
        this.dob = dob
        this.handler = handler
        dob.onMotion.add(motionListener)
    }

    fun detach() {
        dob?.onMotion?.remove(motionListener)
        dob = null
        handler = null
        pressed = false
    }

    private fun onMotion(e: RsEvent) {
        val dob = dob ?: return
        when {
            e.isDownAction() -> pressed = true
            // A cancelled gesture can never end in a tap.
            e.action() == MotionEvent.ACTION_CANCEL -> pressed = false
            e.isUpAction() -> {
                // A tap needs a press seen here, a release over the object and no drag on either
                // axis.
                val tap = pressed && dob.isHit && !e.isDraggedX && !e.isDraggedY
                pressed = false
                if (tap) {
                    // Only a tap consumes the release; other releases stay unconsumed.
                    e.consumed = true
                    handler?.handle(PixiEvent("tap"))
                }
            }
        }
    }
}
