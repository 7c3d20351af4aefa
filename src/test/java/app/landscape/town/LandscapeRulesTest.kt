/*
 * Checks three behaviours of a landscape in the Town fixture. The first covers fitting and
 * parallax when a second landscape replaces the first on a resized host. The second covers season
 * switching of named children when the moment changes, and the third covers skipping a plane that
 * the landscape's tree has no symbol for. Each test builds its own Town, runs frames so the change
 * takes effect, then reads positions or names off the display tree.
 */
package app.landscape.town

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plane.PlanePartTest
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapeInfo
import yo.lib.mp.gl.landscape.core.LandscapeManifest

@RunWith(RobolectricTestRunner::class)
class LandscapeRulesTest {
    /**
     * Finds the container by name and returns its last child's name, which the tests read as the
     * season it currently shows.
     */
    private fun season(t: Town, book: String) = (t.find(book) as DisplayObjectContainer).children.last().name

    @Test
    fun aLandscapeSetOnASizedHostIsFittedAndParallaxOffTakesTheShiftBack() {
        val t = Town()
        t.host.setSize(720f, 1600f)
        val next = TownLandscape().apply { info = LandscapeInfo("town", LandscapeManifest()) }
        t.host.setLandscape(next)
        t.frames(5)
        val view = next.landscapeView
        // The view is fitted by height: a 576-high view on a 1600-high host gives a scale of 1600
        // / 576, about 2.78.
        assertEquals(1600f / 576f, view.scaleX, 1e-4f)
        val foreground = t.find("foreground", next)!!
        // With the context flag on, a half scroll must shift the foreground; with the flag off,
        // the same scroll must put it back at exactly 0.
        t.context.setFlag(true)
        view.setScrollRatio(0.5f)
        assertNotEquals(0f, foreground.x, 1f)
        t.context.setFlag(false)
        view.setScrollRatio(0.5f)
        assertEquals(0f, foreground.x, 0f)
    }

    @Test
    fun seasonBooksFollowTheSeasonOfTheContext() {
        // 180 days before JULY_NOON falls in winter at this latitude, so both books start on their
        // winter child.
        val t = Town(timeMs = Town.JULY_NOON - 180 * 24 * Town.HOUR)
        assertEquals("winter", season(t, "seasonBook"))
        assertEquals("winter", season(t, "foreground"))
        t.model.moment.setTimeMs(Town.JULY_NOON)
        // Fifty 20 ms frames give the landscape time to react to the new moment before the names
        // are read.
        t.frames(50)
        assertEquals("summer", season(t, "seasonBook"))
        assertEquals("summer", season(t, "foreground"))
    }

    @Test
    fun aPlaneSymbolTheTreeLacksIsSkipped() {
        val l = PlanePartTest.Airfield("Concorde")
        val t = Town(l)
        l.setPlay(true)
        // Two one-minute frames give the playing airfield time to launch; the plane list stays
        // empty because the tree lacks the symbol for the requested plane.
        repeat(2) { t.frames(1, 60000) }
        assertTrue(l.planes.children.isEmpty())
    }
}
