/*
 * Tests weather detail items attached to an Inspector over a London moment model fixed at noon
 * with a full set of weather values. Items read the model on attach and write into the inspector's
 * text fields or their own views. They restyle in onColorsChanged and remove their views on
 * detach. The second test covers trends, missing values, substituted weather and errors. JUnit
 * builds a new test instance for each test, so each one starts from fresh fields set up in this
 * order.
 */
package app.weather.detail

import android.net.Uri
import app.ui.skin.Arrow
import app.ui.skin.MomentView
import controls.LinkButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.DisplayObjectContainer
import text.TextField
import widget.SunBar
import yo.lib.gl.ui.app.UiGlView
import yo.lib.mp.model.location.CityInfo
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.WeatherLink
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class InspectorTest {
    private val noon = 1_718_971_200_000L
    private val view = UiGlView.start(1080, 1920)
    private val model = MomentModel(Location(CityInfo(51.5, -0.12, 0f, StationInfo("London")))).apply {
        moment.setTimeMs(noon)
        weather.apply {
            have = true
            temperature.value = 15.4f
            pressure.value = 1013.2f
            pressure.trend = 1f
            ultraVioletIndex.value = 5
            visibility.value = 10_000f
            water.swimmingTemperature.value = 18f
            // Five minutes before noon, which the update item shows as "Updated 5 min ago".
            updateTime = noon - 5 * 60_000
            link = WeatherLink("https://weather.example/london")
            providerId = "metar"
        }
    }
    private val inspector = Inspector(model).also {
        view.stage.addChild(it)
        it.init()
        it.isInteractive = true
    }

    private fun text(key: String) = inspector.findText(key).text

    /**
     * Attaches each item with the inspector as both arguments and returns the items in order, so
     * tests can index or destructure them.
     */
    private fun attach(vararg items: WeatherDetailItem) = items.onEach { it.attach(inspector, inspector) }

    @Test
    fun itemsFillFromTheModelRecolourOpenTheLinkAndDetach() {
        val items = attach(TemperatureItem(), PressureItem(), SunriseItem(), SunsetItem(), UvIndexItem(), VisibilityItem(),
            WaterItem(), UpdateTimeItem(), WeatherLinkItem(), MomentItem())
        val temperature = items[0].view as TextField
        // 15.4 is shown as 15, and further down 1013.2 as 1013.
        assertEquals("15°", temperature.text)
        assertEquals("Pressure 1013 hPa", text("[pressure]"))
        val arrow = (items[1].view as DisplayObjectContainer).getChildAt(1) as Arrow
        assertTrue(arrow.isVisible())
        // A rising trend of 1 turns the arrow to -160 degrees and dims it to 0.7 alpha.
        assertEquals(-160 * PI / 180, arrow.rotation.toDouble(), 1e-4)
        assertEquals(0.7f, arrow.alpha, 1e-4f)
        val sunrise = (items[2].view as SunBar).label.text
        // Sunrise and sunset are matched by pattern, allowing the minutes the sun calculation
        // gives.
        assertTrue(sunrise, Regex("3:4\\d AM").matches(sunrise))
        val sunset = (items[3].view as SunBar).label.text
        assertTrue(sunset, Regex("8:[12]\\d PM").matches(sunset))
        assertEquals("UV index 5", text("[uvIndex]"))
        assertEquals("Visibility 10 km", text("[visibility]"))
        assertEquals("Water 18°", text("[water]"))
        assertEquals("Updated 5 min ago", text("[updateTime]"))
        val link = items[8].view as LinkButton
        assertEquals("London", link.label.text)
        val moment = (items[9].view as MomentView).getChildAt(0) as TextField
        // The moment view follows the model: moving the moment 90 minutes on turns 12:00 PM into
        // 1:30 PM.
        assertEquals("12:00 PM", moment.text)
        model.moment.setTimeMs(noon + 90 * 60_000)
        assertEquals("1:30 PM", moment.text)

        inspector.textColor = 0x336699
        // Setting textColor alone does not restyle anything; each item applies it as multColor in
        // onColorsChanged.
        items.forEach { it.onColorsChanged() }
        assertEquals(0x336699, temperature.multColor)
        assertEquals(0x336699, inspector.findText("[uvIndex]").multColor)

        val app = shadowOf(RuntimeEnvironment.getApplication())
        UiGlView.tap(link)
        // Tapping the link button starts an activity whose data is the link's URI.
        assertEquals(Uri.parse("https://weather.example/london"), app.nextStartedActivity.data)

        items.forEach { it.detach() }
        // After detach, only the inspector's skin remains as a child, and tapping the old link
        // button starts nothing.
        assertEquals(0, inspector.children.count { it !== inspector.skin })
        UiGlView.tap(link)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun missingValuesAndTrends() {
        model.weather.apply {
            pressure.trend = -0.5f
            water.swimmingTemperature.value = null
            ultraVioletIndex.value = null
            link = null
            providerId = "metar"
        }
        model.weather.substituted = true
        val (pressure, uv, water, link) = attach(PressureItem(), UvIndexItem(), WaterItem(), WeatherLinkItem())
        val arrow = (pressure.view as DisplayObjectContainer).getChildAt(1) as Arrow
        // A moderate fall tilts 25 degrees below the flat -90.
        assertEquals(-65 * PI / 180, arrow.rotation.toDouble(), 1e-4)
        assertEquals(1f, arrow.alpha, 1e-4f)
        // A null UV index or water value hides that item's view, and a null link leaves a disabled
        // button labelled with the provider id in capitals.
        assertFalse(uv.view.isVisible())
        assertFalse(water.view.isVisible())
        val button = link.view as LinkButton
        assertEquals("METAR", button.label.text)
        assertFalse(button.isEnabled)

        // A NaN trend hides the arrow, and a pressure error shows "?" as the value, each after
        // refresh.
        model.weather.pressure.trend = Float.NaN
        pressure.refresh()
        assertFalse(arrow.isVisible())
        model.weather.pressure.error = "no data"
        pressure.refresh()
        assertEquals("Pressure ?", text("[pressure]"))
        // An item never attached may still be detached.
        WeatherLinkItem().detach()
    }
}
