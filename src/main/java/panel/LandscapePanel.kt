package panel

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.ColorQuad
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The panel that slides up from the bottom of the wallpaper screen. [invalidateEvent] fires when
 * it opens or closes, [frameEvent] when its frame (size) changes.
 */
open class LandscapePanel : DisplayObjectContainer() {
    val invalidateEvent = EventDispatcher<EventBase>()
    val frameEvent = EventDispatcher<EventBase>()

    var isOpen = false
        private set

    private val background = ColorQuad()

    init {
        name = "landscapePanel"
        background.name = "background"
        // As a Kotlin literal 0xc0000000 is out of Int's range, so it is a Long and needs toInt().
        for (i in 0..3) background.setVertexColor(i, 0xc0000000.toInt())
        addChild(background)
    }

    fun setOpen(value: Boolean) {
        // Repeated calls with the same value fire no event.
        if (isOpen == value) return
        isOpen = value
        invalidateEvent.dispatch(EventBase("invalidate"))
    }

    fun setSize(width: Float, height: Float) {
        // An unchanged size fires no frameEvent.
        if (background.width == width && background.height == height) return
        background.width = width
        background.height = height
        frameEvent.dispatch(EventBase("frame"))
    }
}
