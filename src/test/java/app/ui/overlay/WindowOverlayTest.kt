/*
 * Checks that a WindowOverlay alternates start and finish: finishing before any start or starting
 * twice throws, callbacks run in between, and finishedEvent fires after onFinish. doRunCallback is
 * overridden to run the callback at once, so the log records the exact order.
 */
package app.ui.overlay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tutorial2.TutorialWindow

@RunWith(RobolectricTestRunner::class)
class WindowOverlayTest {
    @Test
    fun startAndFinishAlternate() {
        val log = StringBuilder()
        val overlay = object : WindowOverlay(TutorialWindow.start()) {
            override fun onStart() { log.append("start ") }
            override fun onFinish() { log.append("finish ") }
            override fun doRunCallback(callback: () -> Unit) = callback()
        }
        overlay.finishedEvent.add { log.append("finished ") }
        // The calls that throw add nothing to the log, as the expected string shows.
        assertThrows(Error::class.java) { overlay.finish() }
        overlay.start()
        assertThrows(Error::class.java) { overlay.start() }
        overlay.runWithCallback { log.append("callback ") }
        overlay.finish()
        overlay.start()
        assertEquals("start callback finish finished start ", log.toString())
    }
}
