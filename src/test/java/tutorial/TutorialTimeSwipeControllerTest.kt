/*
 * Runs the time-swipe tutorial over a window built by TutorialWindow. Two leftward swipes take the
 * moment off live time and step the hint text. The finger then moves to the live button until the
 * moment returns to live. Finishing is reported only after a delay, the hint is removed, and a
 * later dispose does not report again.
 */
package tutorial

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import platform.App
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsEvent
import tutorial2.TutorialWindow
import widget.DescriptionText
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TutorialTimeSwipeControllerTest {
    /**
     * JUnit creates one instance per test, so each test gets its own wallpaper, stage and window.
     */
    private val window = TutorialWindow.start()
    private val view = window.getContext().view()
    private val moment = window.getModel().moment

    /** A swipe to the left over the landscape view (the wallpaper's own input covers it). */
    private fun swipe() {
        val landscapeView = App.getInstance().landscapeHost.landscape.landscapeView
        // A press at x 600, a move with action 2 to x 100 and a release, all at y 900; each is
        // marked as a horizontal drag.
        for (e in listOf(RsEvent(0, 600f, 900f), RsEvent(2, 100f, 900f), RsEvent(1, 100f, 900f))) {
            e.markDraggedX(true)
            landscapeView.motion(e)
        }
        // Lets the actions the swipe posted run before the assertions.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }

    @Test
    fun swipeTwiceThenLiveFinishes() {
        val tutorial = TutorialTimeSwipeController(App.getInstance())
        var finished = 0
        tutorial.finishedSignal.add { finished++ }
        tutorial.start()
        // The hint is the last DescriptionText child, the one the tutorial added on start.
        val hint = view.children.filterIsInstance<DescriptionText>().last()
        assertEquals("Swipe the screen to see weather changes over time", hint.getTextField().text)
        swipe()
        assertFalse(moment.isLive())
        assertEquals("And one more time", hint.getTextField().text)
        swipe()
        assertEquals("Press the 'LIVE' button to return to current time", hint.getTextField().text)
        // The arrow is gone; the finger points at the live button's bottom.
        val finger = view.getChildAt(view.children.size - 2)
        assertTrue(finger.isVisible())
        val liveButton = view.getTimeControls().liveButton!!
        val uiScale = view.requireStage().stats.uiScale
        // Expected tip: 35 scaled pixels into the button's parent at the button's bottom edge,
        // mapped to global and then to view coordinates; the finger sits 5 scaled pixels lower.
        val p = liveButton.requireParent().localToGlobal(Point(35 * uiScale, liveButton.y + liveButton.height), Point())
        view.globalToLocal(p, p)
        assertEquals(p.x, finger.x, 0.01f)
        assertEquals(p.y + 5 * uiScale, finger.y, 0.01f)

        moment.setLive()
        // Returning to live marks the tutorial finished at once, but finishedSignal fires only
        // once the 2100 ms have passed.
        assertTrue(tutorial.isFinished())
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        assertEquals(1, finished)
        assertNull(hint.parent)
        tutorial.dispose()
        // Disposing after the finish dispatches nothing more.
        assertEquals(1, finished)
    }
}
