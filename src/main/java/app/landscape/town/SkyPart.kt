package app.landscape.town

import app.clouds.CloudSkyView
import clouds.CumulusBox
import landscape.WeatherStage
import landscapecontext.ContextDelta
import lightning.LighteningBox
import rs.lib.mp.pixi.TextureAtlas
import sky.Sky
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The town's sky above the horizon, behind the rest of its container: the cloud view (overcast
 * sheet and cloud row), the cumulus clouds and the lightning, from the stage's shared sky atlas
 * and, for the sheet, its overcast texture.
 */
class SkyPart : LandscapePart() {
    private var sky: Sky? = null
    private var cumulusBox: CumulusBox? = null

    override fun doAttach() {
        val sky = Sky(context)
        this.sky = sky
        val atlas = loadedAtlas()
        // Without a loaded atlas the sky gets no clouds, only the lightning.
        if (atlas != null) {
            sky.addChild(CloudSkyView(sky, atlas))
            val box = CumulusBox(context, atlas, distance)
            sky.addChild(box)
            cumulusBox = box
        }
        sky.addChild(LighteningBox(sky))
        // Index 0 puts the sky behind everything else in the container.
        container.addChildAt(sky, 0)
        // Runs once the sky is attached, so it is sized before play is set.
        layout()
        sky.setPlay(isPlay)
        cumulusBox?.setPlay(isPlay)
    }

    override fun doDetach() {
        sky?.dispose()
        sky = null
        cumulusBox = null
    }

    override fun doPlay(play: Boolean) {
        sky?.setPlay(play)
        cumulusBox?.setPlay(play)
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Only full or size changes relayout the sky.
        if (delta.all || delta.size) layout()
    }

    /** The stage's shared sky atlas once loaded; the stage disposes it. */
    private fun loadedAtlas(): TextureAtlas? {
        val task = (renderer.stage as WeatherStage).landscapeTextures.skyAtlasTask
        return if (task.isSuccess()) task.atlas else null
    }

    /** The sky spans the view's width down to the horizon. */
    private fun layout() {
        val sky = sky ?: return
        val view = view
        val horizon = view.getHorizonLevel()
        // Both levels are the horizon in unscaled units: horizon 600 with vectorScale 2 gives 300.
        sky.skyModel.setLevels(horizon / vectorScale, horizon / vectorScale, vectorScale)
        sky.setSize(view.getWidth(), horizon)
    }
}
