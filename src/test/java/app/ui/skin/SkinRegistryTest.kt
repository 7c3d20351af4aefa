/*
 * Checks how the UI manager's builder applies setups to controls as they are initialised and
 * validated. It matches by exact class, by tag name and by a registered superclass, and unknown
 * tags fall back to the class setup. It also checks that a tagged setup changes values and that a
 * LiveButton gets its own skin. An Inspector takes fonts from the registry and gets a skin only
 * when tagged "background".
 */
package app.ui.skin

import app.weather.detail.Inspector
import controls.LiveButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.gl.ui.app.UiGlView
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel

@RunWith(RobolectricTestRunner::class)
class SkinRegistryTest {
    private val view = UiGlView.start(1080, 1920)
    private val scale = view.stage.stats.uiScale

    /**
     * Sets the tag before adding the control, then runs init and validate so the setup is applied
     * before the test reads any property.
     */
    private fun <T : Control> built(control: T, tag: String? = null): T {
        if (tag != null) control.name = tag
        view.stage.addChild(control)
        control.init()
        control.validate()
        return control
    }

    @Test
    fun setupsApplyByClassTagAndSuperclass() {
        // Untagged, unknown tag, own registration and a registered superclass all get the page setup.
        for (page in listOf(built(Button()), built(Button(), "unknown"), built(LabelControl()), built(gui.Button()))) {
            assertEquals(4 * scale, page.cornerRadius)
            assertEquals("skin", page.skin!!.name)
            assertEquals(page.width, (page.skin as Skin).width)
        }
        val game = built(Button(), "game-button")
        // The game-button tag gives a taller hit height and clears colorProperty.
        assertEquals(60 * scale, game.hitHeight)
        assertNull(game.colorProperty)
        assertEquals(0x113f6f, (game.skin as Skin).normalColor)
        val live = built(LiveButton())
        assertEquals("liveButton upSkin", live.skin!!.name)
        assertEquals(75 * scale, live.hitHeight)

        val registry = view.stage.getUiManager().builder
        val plain = built(Inspector(MomentModel(Location(null))))
        assertNull(plain.skin)
        assertSame(registry.accentFont, plain.valueFont)
        val framed = built(Inspector(MomentModel(Location(null))), "background")
        assertEquals("skin", framed.skin!!.name)
        assertSame(registry.mutedFont, framed.valueColor)
    }
}
