/*
 * Shows a MomentView bound to the inspector model's moment. When the item is attached, the view's
 * time zone is set from the location's resolved city.
 */
package app.weather.detail

import app.ui.skin.MomentView
import rs.lib.mp.pixi.DisplayObject

class MomentItem : WeatherDetailItem() {
    private val momentView: MomentView by lazy {
        MomentView(inspector.model.moment)
    }

    override val view: DisplayObject
        get() = momentView

    override fun onAttach() {
        // If the location resolves no city info, the time zone falls back to 0.
        momentView.timeZone = inspector.model.location.resolveCityInfo()?.timeZone ?: 0f
    }

    override fun onDetach() {
    }

    override fun refresh() {
    }
}
