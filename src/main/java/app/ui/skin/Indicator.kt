package app.ui.skin

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher

/**
 * The weather indicator of the top bar. onLayoutChange fires after each layout, onStateChange when
 * the temperature is shown or hidden.
 */
class Indicator : Control() {
    val onLayoutChange = EventDispatcher<EventBase>()
    val onStateChange = EventDispatcher<Any?>()
    private var temperatureVisible = true

    fun isTemperatureVisible(): Boolean = temperatureVisible

    fun setTemperatureVisible(value: Boolean) {
        // No relayout or event when the value doesn't change.
        if (temperatureVisible == value) return
        temperatureVisible = value
        invalidate()
        // Dispatched after invalidate, with a null payload.
        onStateChange.dispatch(null)
    }

    override fun doLayout() {
        // Fires on every layout pass, so listeners can follow the indicator's size.
        onLayoutChange.dispatch(EventBase("layout"))
    }
}
