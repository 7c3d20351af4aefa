package controls

import app.ui.skin.Button
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Rect

/**
 * A link: a button whose taps go to events while it is touchable. Its text takes the theme alpha
 * named by setTextStyle and the colour named by colorKey; the margins widen its touch area.
 */
class LinkButton : Button() {
    val events = EventDispatcher<EventBase>()
    /**
     * False by default, so a new link reports no taps until it is made touchable.
     */
    var isTouchable = false

    /** Which text style of the skin the label takes: 0 the default font, else the accent font. */
    var styleIndex = 0
        set(value) {
            field = value
            // Reading builder makes the skin registry if it does not exist yet.
            font = if (value == 0) uiManager.builder.font else uiManager.builder.accentFont
        }
    var colorKey: String?
        get() = colorProperty
        set(value) {
            colorProperty = value
        }
    var marginX = 0f
        set(value) {
            field = value
            // Applied at the next validate, which rebuilds the hit area.
            invalidate()
        }
    var marginY = 0f
        set(value) {
            field = value
            invalidate()
        }

    init {
        // Taps made while the link is not touchable are dropped, not queued.
        onAction.add(EventListener<EventBase> { if (isTouchable) events.dispatch(it) })
    }

    fun setTextStyle(alphaKey: String) {
        alphaProperty = alphaKey
    }

    override fun doValidate() {
        super.doValidate()
        // A 100 × 20 link with margins 8 and 4 gets a 116 × 28 area from (-8, -4).
        hitRect = Rect(-marginX, -marginY, width + 2 * marginX, height + 2 * marginY)
    }
}
