package sheets

import app.clouds.OvercastLayer
import landscape.WeatherStage
import sky.Sky
import sky.SkyLayer

/**
 * Sky layer of the overcast cloud sheet: an [OvercastLayer] drawn from the stage's shared overcast
 * texture, sized to the layer.
 */
class SheetView(sky: Sky) : SkyLayer(sky) {
    /**
     * The cast fails unless the sky's stage is a WeatherStage, so build this only once the sky is
     * staged.
     */
    val overcast = OvercastLayer(sky, (sky.requireStage() as WeatherStage).landscapeTextures.overcastTextureTask.requireTexture())

    init {
        addChild(overcast)
    }

    override fun doLayout() {
        // Sized on each layout to fill the layer.
        overcast.setSize(width, height)
    }
}
