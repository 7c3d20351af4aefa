package sheets

import app.clouds.OvercastLayer
import rs.lib.mp.pixi.TextureAtlas
import sky.Sky
import sky.SkyLayer

/**
 * Sky layer of the overcast cloud sheet: an [OvercastLayer] drawn from the cloud atlas texture,
 * sized to the layer.
 */
class SheetView(sky: Sky, atlas: TextureAtlas) : SkyLayer(sky) {
    val overcast = OvercastLayer(sky, atlas.texture)

    init {
        addChild(overcast)
    }

    override fun doLayout() {
        overcast.setSize(width, height)
    }
}
