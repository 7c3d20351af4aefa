/*
 * Sky layer that lazily creates a sheet view and a gradient view, sizes both, plus any overlay, to
 * its own bounds, and adds them when staged. Each view is inserted at index 0, so the gradient
 * ends up ahead of the sheet.
 */
package app.clouds

import sky.Sky
import sky.SkyLayer
import rs.lib.mp.pixi.TextureAtlas
import sheets.SheetView

class CloudSkyView(sky: Sky, atlas: TextureAtlas): SkyLayer(sky) {
    private var overlay: SkyLayer? = null
    private val sheetHolder = lazy { SheetView(sky) }
    private val gradientHolder = lazy { GradientView(sky, atlas) }

    override fun doContentVisible(value: Boolean) {
        if (!value) return
        invalidate()
    }

    override fun doLayout() {
        val sheet = getSheet()
        sheet.setSize(width, height)
        val gradient = getGradient()
        gradient.setSize(width, height)
        overlay?.setSize(width, height)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        addChildAt(getSheet(), 0)
        addChildAt(getGradient(), 0)
    }

    fun getSheet(): SkyLayer {
        return sheetHolder.value
    }

    fun getGradient(): GradientView {
        return gradientHolder.value
    }
}
