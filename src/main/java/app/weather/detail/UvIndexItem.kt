/*
 * Shows the localized UV index label, hidden when there is no weather or the index is not
 * provided.
 */
package app.weather.detail

import rs.lib.mp.pixi.DisplayObject
import text.TextField
import i18n.Localization

class UvIndexItem : WeatherDetailItem() {
    private val label: TextField by lazy {
        inspector.findText("[uvIndex]")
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
        // When this is false, the label is hidden and keeps its previous text.
        val ok = weather.have && weather.ultraVioletIndex.isProvided()
        label.visible = ok
        if (ok) {
            val index = weather.ultraVioletIndex.value
            val text = Localization.tr("UV index") + " " + index
            label.text = text
        }
        // Colors are applied even while the label is hidden, so they are current when it becomes
        // visible again.
        updateColors()
    }

    private fun updateColors() {
        label.multColor = inspector.multColor
        label.alpha = inspector.alpha
    }
}
