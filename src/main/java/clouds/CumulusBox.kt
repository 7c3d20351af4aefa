package clouds

import landscapecontext.LandscapeContext
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.TextureAtlas

/**
 * Box of the cumulus clouds: holds the [cloudField] made from the cloud atlas, sized to the box,
 * and the [controller] that shows and hides the clouds by weather while the landscape plays.
 */
class CumulusBox(val landscapeContext: LandscapeContext, atlas: TextureAtlas) : GlContainer() {
    val cloudField = CloudField(atlas, "cloud", MAX_CLOUD_COUNT)
    val controller = CumulusCloudController(this)

    init {
        name = "CumulusBox"
        addChild(cloudField)
    }

    /** Playing shows the clouds; the controller's timer hides them in cloudy weather. */
    fun setPlay(value: Boolean) {
        cloudField.isPlay = value
        controller.setPlaying(value)
        if (value) controller.showClouds()
    }

    override fun doLayout() {
        cloudField.setSize(width, height)
    }

    override fun doDispose() {
        controller.dispose()
        super.doDispose()
    }

    companion object {
        /** Cloud textures in the atlas, named cloud0 to cloud5. */
        private const val MAX_CLOUD_COUNT = 6
    }
}
