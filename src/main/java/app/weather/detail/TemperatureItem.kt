/*
 * Shows the formatted current temperature. Unlike the items that look up an existing text by key,
 * it creates its own text field from the inspector's text style.
 */
package app.weather.detail

import rs.lib.mp.pixi.DisplayObject
import text.TextField
import text.TextFieldFactory
import yo.lib.mp.model.weather.WeatherUtil

class TemperatureItem : WeatherDetailItem() {
    val label: TextField by lazy {
        TextFieldFactory.instance.createTextFieldWithStyle(inspector.textStyle)
    }

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    override val view: DisplayObject
        get() = label

    override fun onColorsChanged() {
        updateColors()
    }

    override fun refresh() {
        val model = inspector.model
        // Both flags are passed to WeatherUtil as false. The label text is replaced on every
        // refresh, and the colors are reapplied afterwards.
        val text = WeatherUtil.formatTemperature(model.weather, false, false)
        label.text = text
        updateColors()
    }

    private fun updateColors() {
        label.multColor = inspector.multColor
        label.alpha = inspector.alpha
    }
}
