/*
 * Checks three screen parts on the shared window. A moment row formats the city's local time. The
 * live button appears once the moment leaves live time and removes itself when tapped. The atlas a
 * GL view preloads is the same one the app exposes to the tutorial.
 */
package ui

import app.ui.skin.MomentView
import app.weather.detail.Inspector
import app.weather.detail.MomentItem
import landscape.WeatherStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.App
import text.TextField
import tutorial.TutorialTimeSwipeController
import tutorial2.TutorialWindow
import yo.lib.gl.ui.app.UiGlView
import yo.lib.mp.model.location.CityInfo
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.location.moment.MomentModel

@RunWith(RobolectricTestRunner::class)
class ScreenPartsTest {
    @Test
    fun momentRowOnCityClockLiveButtonAndTutorialAtlas() {
        val window = TutorialWindow.start()
        val view = window.getContext().view()

        // 12:00 in Tokyo (UTC+9) is 03:00 UTC.
        val tokyo = MomentModel(Location(CityInfo(35.68, 139.69, 9f, StationInfo("Tokyo"))))
        tokyo.moment.setTimeMs(1_718_938_800_000L)
        // The inspector is put on the view and initialised before the row attaches to it.
        val inspector = Inspector(tokyo).also { view.addChild(it); it.init() }
        val row = MomentItem().apply { attach(inspector, inspector) }
        assertEquals("12:00 PM", ((row.view as MomentView).getChildAt(0) as TextField).text)

        // Leaving live shows the live button; pressing it returns to live and removes it.
        val moment = window.getModel().moment
        val controls = view.getTimeControls()
        // While live, no live button exists.
        assertNull(controls.liveButton)
        // Two hours ahead leaves live time; validate creates the button before it is tapped.
        moment.setTimeMs(moment.getTimeMs() + 7_200_000)
        view.validate()
        UiGlView.tap(controls.liveButton!!)
        assertTrue(moment.isLive())
        assertNull(controls.liveButton)

        // The atlas a GL view preloads is the app's UI atlas too, which the tutorial reads.
        UiGlView.start(720, 1280)
        assertSame(WeatherStage.instance.textureAtlas, App.getInstance().uiAtlas)
        // Starting the tutorial here checks it can read the shared atlas without failing.
        TutorialTimeSwipeController(App.getInstance()).start()
    }
}
