/*
 * Shows the weather update time, formatted by WeatherUtil from the weather and the model moment's
 * time in milliseconds, with the inspector's colors applied.
 */
package app.weather.detail

import time.Timer
import rs.lib.mp.pixi.DisplayObject
import text.TextField
import yo.lib.mp.model.weather.WeatherUtil

class UpdateTimeItem : WeatherDetailItem() {
    private val label: TextField by lazy {
        inspector.findText("[updateTime]")
    }

    /**
     * A timer with a 1000 ms period; refresh and detach both stop it.
     */
    private val timer = Timer(1000L)

    override fun onAttach() {
    }

    override fun onDetach() {
        timer.stop()
    }

    override val view: DisplayObject
        get() = label

    override fun onColorsChanged() {
        updateColors()
    }

    override fun refresh() {
        timer.stop()
        val model = inspector.model
        // The text is computed once per refresh against the moment time, so it changes only when
        // refresh runs again.
        val text = WeatherUtil.formatUpdateTime(model.weather, model.moment.getTimeMs())
        label.text = text
        updateColors()
    }

    private fun updateColors() {
        label.multColor = inspector.multColor
        label.alpha = inspector.alpha
    }
}
