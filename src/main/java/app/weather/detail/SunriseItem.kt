/*
 * Shows the sunrise time beside an icon in a SunBar, reading the start of the day's sunrise/sunset
 * moment. The bar is built lazily on first access to view, so the inspector must already be
 * attached. refresh sets the label text and reapplies the inspector's color and alpha.
 */
package app.weather.detail

import widget.SunBar
import landscape.WeatherStage
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.layout.HorizontalLayout
import i18n.Localization
import time.TimeFormat
import time.TimeFormatter
import java.util.Locale

class SunriseItem : WeatherDetailItem() {

    private val sunriseBar: SunBar by lazy {
        val stage = inspector.requireStage() as WeatherStage
        // The bar size is 4 times the stage density, for example 8 at density 2.
        val barSize = 4 * stage.stats.density
        val label = inspector.findText("[sunrise]")
        // The texture comes from WeatherStage.instance, while the bar size comes from the inspector's
        // stage.
        val texture = WeatherStage.instance.textureAtlas.getRegion("sunrise")
        val result = SunBar(texture, label)
        result.setBarSize(barSize)
        (result.layout as HorizontalLayout).axis = 2
        result
    }

    override val view: DisplayObject
        get() = sunriseBar

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    override fun onColorsChanged() {
        updateColors()
    }

    override fun refresh() {
        val model = inspector.model
        val moment = model.day.sunRiseSetTime
        val sunriseTime = moment.getStart()
        // A start of 0 means no sunrise, which shows the lowercased localized "Absent"; any other
        // value is formatted with the current time format.
        val text = if (sunriseTime != 0L) TimeFormatter.format(TimeFormat.current(), sunriseTime, false, true) else Localization.tr("Absent").lowercase(Locale.ROOT)
        // A null result from the formatter becomes an empty label.
        sunriseBar.label.text = text ?: ""
        updateColors()
    }

    private fun updateColors() {
        sunriseBar.setColorLight(inspector.multColor)
        sunriseBar.setAlpha(inspector.alpha)
    }
}
