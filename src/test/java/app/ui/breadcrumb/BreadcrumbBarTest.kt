/*
 * Checks BreadcrumbBar's layout: crumbs sit in a row 16 density units apart, centred on the bar's
 * middle around the selected crumb, and lowering the count removes crumbs.
 */
package app.ui.breadcrumb

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.NamedTextureRegion
import yo.lib.gl.ui.app.UiGlView
import kotlin.math.floor

@RunWith(RobolectricTestRunner::class)
class BreadcrumbBarTest {
    @Test
    fun crumbsAreCentredInARowAroundTheSelectedOne() {
        val stage = UiGlView.start(1080, 1920).stage
        val bar = BreadcrumbBar()
        stage.addChild(bar)
        bar.init()
        bar.setSize(300f, 0f)
        bar.setCrumbCount(5)
        bar.setSelectedIndex(2)
        bar.validate()
        val density = stage.stats.density
        val crumbs = bar.children.filterIsInstance<NamedTextureRegion>().sortedBy { it.x }
        assertEquals(5, crumbs.size)
        crumbs.forEachIndexed { i, crumb ->
            assertEquals(floor(150 + 16 * density * (i - 2) - crumb.width / 2), crumb.x)
        }
        // The bar's height is 4 density units plus the selected crumb's height plus 2.
        assertEquals(4 * density + crumbs[2].height + 2, bar.height)
        bar.setCrumbCount(2)
        bar.setSelectedIndex(0)
        bar.validate()
        assertEquals(2, bar.children.count { it is NamedTextureRegion })
    }
}
