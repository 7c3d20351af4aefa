package app.clouds

import rs.lib.mp.pixi.TextureAtlas
import sky.Sky
import sky.SkyLayer

/**
 * Sky layer under the cloud sheet: the row of clouds of a [CloudLayer], tinted from light at
 * their tops to ambient at their bottoms, sized to the layer.
 */
class GradientView(sky: Sky, atlas: TextureAtlas) : SkyLayer(sky) {
    val cloudLayer = CloudLayer(sky, atlas)

    init {
        addChild(cloudLayer)
    }

    override fun doLayout() {
        // The cloud row follows this layer's size on every layout.
        cloudLayer.setSize(width, height)
    }
}
