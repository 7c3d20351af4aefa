/*
 * Shows the localized pressure value with a trend arrow inside a horizontal group. refresh builds
 * the label text and decides the arrow's visibility, rotation, color and alpha from the weather
 * model. applyColors then pushes those values to the label and the arrow, and the group is
 * invalidated. An inspector color change reruns the whole refresh, because the arrow's color and
 * alpha depend on the trend.
 */
package app.weather.detail

import app.ui.skin.Arrow
import core.Log
import widget.PressureGroup
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.layout.HorizontalLayout
import text.TextField
import i18n.Localization
import yo.lib.mp.model.weather.WeatherUtil
import landscape.WeatherStage
import kotlin.math.PI
import kotlin.math.abs

class PressureItem : WeatherDetailItem() {

    /**
     * The group is built on first access to view, which also forces the label and arrow lazies, so
     * the inspector must already be set.
     */
    private val container: PressureGroup by lazy {
        val layout = HorizontalLayout()
        layout.axis = 2
        PressureGroup(layout).apply {
            name = "pressure"
            addChild(label)
            addChild(arrow)
        }
    }

    private val label: TextField by lazy {
        inspector.findText("[pressure]")
    }

    private val arrow: Arrow by lazy {
        val stage = inspector.requireStage() as WeatherStage
        val density = stage.stats.density
        val texture = stage.textureAtlas.getRegion("arrow1")
        texture.scaleMode = 2
        val result = Arrow(texture)
        // The negative pivot, scaled by density, offsets the arrow's rotation origin; for example,
        // density 2 gives -5 on both axes.
        result.pivotX = -2.5f * density
        result.pivotY = -2.5f * density
        result
    }

    override val view: DisplayObject
        get() = container

    private var arrowColor: Int = 0xffffff
    private var arrowAlpha: Float = 1f

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    override fun onColorsChanged() {
        refresh()
    }

    private fun applyColors() {
        label.multColor = inspector.multColor
        label.alpha = inspector.alpha
        arrow.setColor(arrowColor)
        arrow.alpha = arrowAlpha * inspector.alpha
    }

    override fun refresh() {
        val weather = inspector.model.weather
        val pressure = weather.pressure
        var text = Localization.tr("Pressure") + " "
        var arrowShow = false
        // These defaults keep the arrow in the inspector's color and alpha; they are overwritten
        // below once pressure data is available.
        arrowColor = inspector.multColor
        arrowAlpha = inspector.alpha
        if (pressure.error == null && weather.have) {
            text += WeatherUtil.formatPressureValue(weather)
            arrowAlpha = 1f
            val trend = pressure.trend
            if (!trend.isNaN()) {
                // A trend magnitude above 2/3 counts as a strong change, so the arrow takes the
                // fixed highlight color at 0.7 alpha instead of 1.
                if (abs(trend) > 2f / 3) {
                    arrowColor = 0xFC5052
                    arrowAlpha = 0.7f
                }
                // angleFromTrend returns degrees, and rotation expects radians, hence the PI / 180
                // conversion.
                arrow.rotation = (angleFromTrend(trend) * PI / 180).toFloat()
                arrowShow = true
            }
        } else {
            text += "?"
        }
        label.text = text
        arrow.visible = arrowShow
        // applyColors multiplies arrowAlpha by the inspector alpha, so the values set above are
        // relative to it.
        applyColors()
        container.invalidate()
    }

    companion object {
        /**
         * Returns the arrow angle in degrees for the given pressure trend.
         *
         * @return angle in degrees
         */
        fun angleFromTrend(trend: Float): Float {
            // A NaN trend is logged and returned as NaN; refresh never reaches this path because
            // it checks isNaN first.
            if (trend.isNaN()) {
                Log.i("PressureArrow, trend is Float.NaN, trend=" + trend)
                return Float.NaN
            }
            val trendAbs = abs(trend)
            // The absolute trend falls into three bands: above 2/3 gives 70, above 0.7/3 (about
            // 0.233) gives 25, and anything else gives 0.
            val angle = when {
                trendAbs > 2f / 3 -> 70f
                trendAbs > 0.7f / 3 -> 25f
                else -> 0f
            }
            // A rising trend negates the angle, then every result is shifted by -90. For example,
            // trend 1.0 gives -70-90 = -160, trend -0.5 gives 25-90 = -65, and trend 0 gives -90.
            return (if (trend > 0) -angle else angle) - 90
        }
    }
}
