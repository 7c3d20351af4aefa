/*
 * Shows the sunset time beside an icon in a SunBar, reading the finish of the day's sunrise/sunset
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

class SunsetItem : WeatherDetailItem() {

    private val sunsetBar: SunBar by lazy {
        val stage = inspector.requireStage() as WeatherStage
        // The bar size is 4 times the stage density, for example 8 at density 2.
        val barSize = 4 * stage.stats.density
        val label = inspector.findText("[sunset]")
        // The texture comes from WeatherStage.instance, while the bar size comes from the inspector's
        // stage.
        val texture = WeatherStage.instance.textureAtlas.getRegion("sunset")
        val result = SunBar(texture, label)
        result.setBarSize(barSize)
        (result.layout as HorizontalLayout).axis = 2
        result
    }

    override val view: DisplayObject
        get() = sunsetBar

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
        val sunsetTime = moment.getFinish()
        // A finish of 0 means no sunset, which shows the lowercased localized "Absent"; any other
        // value is formatted with the current time format.
        val text = if (sunsetTime != 0L) TimeFormatter.format(TimeFormat.current(), sunsetTime, false, true) else Localization.tr("Absent").lowercase(Locale.ROOT)
        // A null result from the formatter becomes an empty label.
        sunsetBar.label.text = text ?: ""
        updateColors()
    }

    private fun updateColors() {
        sunsetBar.setColorLight(inspector.multColor)
        sunsetBar.setAlpha(inspector.alpha)
    }
}
