/*
 * Writes WeatherUtil's visibility text for the current weather into the [visibility] text field.
 * The inspector's color and alpha are applied on every refresh and every color change.
 */
package app.weather.detail

import rs.lib.mp.pixi.DisplayObject
import text.TextField
import yo.lib.mp.model.weather.WeatherUtil

class VisibilityItem : WeatherDetailItem() {
    private val label: TextField by lazy {
        inspector.findText("[visibility]")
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
        // There is no weather.have check here; the formatter receives the weather as it is.
        val text = WeatherUtil.formatVisibility(inspector.model.weather)
        label.text = text
        updateColors()
    }

    private fun updateColors() {
        label.multColor = inspector.multColor
        label.alpha = inspector.alpha
    }
}
