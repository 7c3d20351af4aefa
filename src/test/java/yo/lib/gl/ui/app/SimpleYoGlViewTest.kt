/*
 * Adds a GL view that queues the xxhdpi UI atlas preload at surface creation, records its A and B
 * actions as letters and exposes its preload flag and monitor text view. The companion's start and
 * tap helpers are also used by the other screen tests. The tests check that the HUD sits at the
 * top right with a scaled margin, moves when the surface is resized and runs action B when its
 * second child is tapped. They also check that dispose disposes the renderer and that the monitor
 * shows FPS and memory.
 */
package yo.lib.gl.ui.app

import android.app.Activity
import android.widget.TextView
import landscape.WeatherStage
import layout.LayoutContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.LayoutUtils
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.task.CompositeTask
import java.util.concurrent.TimeUnit

/** A GL view that preloads the UI atlas, as the app's GL screens do. */
class UiGlView(activity: Activity) : SimpleYoGlView(activity) {
    /**
     * Each action appends its letter, so the string shows both order and count.
     */
    var actions = ""

    override fun doGlSurfaceCreated(task: CompositeTask) {
        // The preload joins the composite task run at surface creation, after which isGlPreloaded
        // is true.
        task.add(preloadXxhdpiUiAtlasTask())
    }

    override fun doAAction() {
        actions += "A"
    }

    override fun doBAction() {
        actions += "B"
    }

    val preloaded get() = isGlPreloaded

    fun showMonitor(textView: TextView) {
        monitorTextView = textView
    }

    companion object {
        /** A started view on a surface of the given size, its UI atlas loaded. */
        fun start(width: Int, height: Int): UiGlView {
            // Creates and sizes the surface, then gives the preload one second of looper time.
            val view = UiGlView(Robolectric.buildActivity(Activity::class.java).setup().get())
            view.surfaceCreated(view.holder)
            view.surfaceChanged(view.holder, 0, width, height)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            return view
        }

        /** Presses and releases at the middle of [dob], through the stage's input. */
        fun tap(dob: rs.lib.mp.pixi.DisplayObject) {
            // The middle of dob in its own coordinates, mapped to global before it is sent to the
            // stage.
            val p = rs.lib.mp.pixi.Point(LayoutUtils.getWidth(dob) / 2, LayoutUtils.getHeight(dob) / 2)
            dob.localToGlobal(p, p)
            // Press (0) then release (1) at the same point, both at time 0; idling afterwards runs
            // whatever the tap posted.
            for (action in intArrayOf(0, 1)) WeatherStage.instance.handleEvent(RsEvent(action, p.x, p.y), 0)
            ShadowLooper.idleMainLooper()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SimpleYoGlViewTest {
    @Test
    fun preloadInstallsAtlasThemeAndHudAndLaysOutOnResize() {
        val view = UiGlView.start(1080, 1920)
        val stage = view.stage
        assertTrue(view.preloaded)
        assertNotNull(WeatherStage.instance.textureAtlas.findTextureRegion("finger"))
        assertNotNull(stage.stats.theme)
        // The HUD is the stage's last child and holds two buttons.
        val hud = stage.getChildAt(stage.children.size - 1) as LayoutContainer
        val margin = 8 * stage.stats.uiScale
        assertEquals(2, hud.children.size)
        // Anchored right: x = surface width − HUD width − margin, the margin being 8 scaled
        // pixels.
        assertEquals(1080 - hud.width - margin, hud.x, 0.01f)
        assertEquals(margin, hud.y, 0.01f)
        view.surfaceChanged(view.holder, 0, 800, 1280)
        assertEquals(800 - hud.width - margin, hud.x, 0.01f)

        UiGlView.tap(hud.getChildAt(1))
        assertEquals("B", view.actions)

        view.dispose()
        assertTrue(view.renderer.disposed)
    }

    @Test
    fun monitorShowsFpsAndMemory() {
        val view = UiGlView.start(720, 1280)
        val text = TextView(view.context)
        view.showMonitor(text)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // The text is shown as the failure message, so a mismatch prints what the monitor wrote.
        assertTrue("${text.text}", Regex("FPS: \\d+\nMemory: [\\d.]+/[\\d.]+ MB").matches(text.text))
    }
}
