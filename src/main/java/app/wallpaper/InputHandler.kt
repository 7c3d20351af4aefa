package app.wallpaper

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.RsEvent

/**
 * Takes the touches that land on the wallpaper screen outside its controls and reports a tap
 * (a press released without a drag) through [onTap].
 */
class InputHandler(private val screen: WallpaperScreen) : DisplayObject() {
    val onTap = EventDispatcher<EventBase>()

    private val motionListener = EventListener<RsEvent> { e -> onMotion(e) }

    init {
        name = "inputHandler"
        isInteractive = true
        // The hit area is sized by updateSize.
        hitRect = Rect()
        onMotion.add(motionListener)
    }

    /** Covers the whole screen. */
    fun updateSize() {
        // The rect is changed in place, so the handler keeps the same hitRect object.
        val rect = hitRect
        rect.width = screen.width
        rect.height = screen.height
    }

    private fun onMotion(e: RsEvent) {
        // Every motion is marked consumed, drags included. Only a release with no drag on either
        // axis counts as a tap.
        e.consumed = true
        if (e.isUpAction() && !e.isDraggedX && !e.isDraggedY) {
            onTap.dispatch(EventBase("tap"))
        }
    }

    override fun doDispose() {
        // Unhooked before disposal so the listener does not outlive the handler.
        onMotion.remove(motionListener)
        super.doDispose()
    }
}
