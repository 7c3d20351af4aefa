/*
 * Shows the localized swimming water temperature. The label is visible only when weather is
 * present and that temperature is provided, and it is always recolored from the inspector.
 */
package app.weather.detail

import rs.lib.mp.pixi.DisplayObject
import text.TextField
import i18n.Localization
import yo.lib.mp.model.weather.WeatherUtil

class WaterItem : WeatherDetailItem() {
    private val label: TextField by lazy {
        inspector.findText("[water]")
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
        val weather = inspector.model.weather
        val swimmingTemperature = weather.water.swimmingTemperature
        val ok = weather.have && swimmingTemperature.isProvided()
        if (ok) {
            // The swimming temperature is formatted together with the weather object, with both
            // flags false, as the temperature item does.
            val text = Localization.tr("Water") + " " + WeatherUtil.formatTemperature(weather, swimmingTemperature, false, false)
            label.text = text
        }
        // Visibility is set after the text, so a hidden label keeps its stale text out of view.
        label.visible = ok
        updateColors()
    }

    private fun updateColors() {
        label.multColor = inspector.multColor
        label.alpha = inspector.alpha
    }
}
