/*
 * Checks TutorialGuide's hooks against window state and activation: one start, one activation, one
 * deactivation, then stop, finish and dispose, in that order. It also checks that
 * InspectorTouchController's finger follows the temperature indicator. Tapping the inspector
 * folder ends that controller and records the tutorial as complete.
 */
package tutorial2

import core.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.Point
import yo.lib.gl.ui.app.UiGlView
import yo.lib.mp.model.options.GeneralOptions
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TutorialGuideTest {
    private val window = TutorialWindow.start()

    @Test
    fun guideActivatesByConditionsAndStopsOnce() {
        val log = StringBuilder()
        // Each hook appends one word, so the final string shows both the order of the calls and
        // how often each ran.
        val guide = object : TutorialGuide(Host(window)) {
            override fun onStart() { log.append("start ") }
            override fun onActivated() { log.append("on ") }
            override fun onDeactivated() { log.append("off ") }
            override fun onStop() { log.append("stop ") }
            override fun onDispose() { log.append("dispose") }
        }
        guide.onFinished.add { log.append("finished ") }
        guide.start()
        // These four changes produce exactly one "on" and one "off" in the log.
        window.setStateActive(true)
        window.getActivation().setActive(true)
        window.setStateActive(false)
        window.getActivation().setActive(false)
        // After finish, making the view active logs nothing. The onFinished listener runs only
        // during stop, after onStop and before onDispose.
        guide.finish()
        window.setViewActive(true)
        guide.stop()
        assertEquals("start on off stop finished dispose", log.toString())
        assertTrue(guide.finished)
    }

    @Test
    fun fingerPointsAtTheTemperatureUntilTheFolderIsTapped() {
        val context = window.getContext()
        val topBar = context.view().getTopBar()
        // The 80×40 size puts the indicator's bottom edge at local y 40.
        val indicator = topBar.getTemperatureIndicator().apply { setSize(80f, 40f) }
        val controller = InspectorTouchController(window)
        var finished = 0
        controller.onFinished.add { finished++ }
        controller.start()
        val stage = context.stage()
        // The finger is the stage's last child.
        val finger = stage.getChildAt(stage.children.size - 1)
        assertTrue(finger.isVisible())
        // Expected tip: the indicator's left edge, 2 density pixels below its bottom, in stage
        // coordinates.
        val p = Point(0f, 40f + 2 * stage.stats.density)
        indicator.localToGlobal(p, p)
        assertEquals(p.x, finger.x, 0.01f)
        assertEquals(p.y, finger.y, 0.01f)
        // The finger hides and shows again together with the temperature.
        indicator.setTemperatureVisible(false)
        assertFalse(finger.isVisible())
        indicator.setTemperatureVisible(true)
        assertTrue(finger.isVisible())

        UiGlView.tap(topBar.getInspectorFolder())
        // 100 ms of looper time lets the tap finish the controller, which signals once, detaches
        // the finger and sets the completion option.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(1, finished)
        assertTrue(finger.parent == null)
        assertTrue(GeneralOptions.tutorialInspectorComplete)
    }
}
