package app.landscape.town

import app.clouds.CloudSkyView
import clouds.CumulusBox
import landscapecontext.ContextDelta
import lightning.LighteningBox
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task
import sky.Sky
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The town's sky above the horizon, behind the rest of its container: the cloud view (overcast
 * sheet and cloud row), the cumulus clouds and the lightning, from the sky atlas it preloads.
 */
class SkyPart : LandscapePart() {
    private var atlasTask: TextureAtlasLoadTask? = null
    private var sky: Sky? = null
    private var cumulusBox: CumulusBox? = null

    override fun doCreatePreloadTask(): Task {
        val task = TextureAtlasLoadTask(renderer, ATLAS_PATH, 2)
        atlasTask = task
        return task
    }

    override fun doAttach() {
        val sky = Sky(context)
        this.sky = sky
        val atlas = loadedAtlas()
        if (atlas != null) {
            sky.addChild(CloudSkyView(sky, atlas))
            val box = CumulusBox(context, atlas)
            sky.addChild(box)
            cumulusBox = box
        }
        sky.addChild(LighteningBox(sky))
        container.addChildAt(sky, 0)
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
        if (delta.all || delta.size) layout()
    }

    override fun doDispose() {
        val task = atlasTask ?: return
        if (task.isRunning()) task.cancel()
        if (task.isSuccess()) task.atlas.dispose()
        atlasTask = null
    }

    private fun loadedAtlas(): TextureAtlas? {
        val task = atlasTask ?: return null
        return if (task.isSuccess()) task.atlas else null
    }

    /** The sky spans the view's width down to the horizon. */
    private fun layout() {
        val sky = sky ?: return
        val view = view
        val horizon = view.getHorizonLevel()
        sky.skyModel.setLevels(horizon / vectorScale, horizon / vectorScale, vectorScale)
        sky.setSize(view.getWidth(), horizon)
    }

    companion object {
        const val ATLAS_PATH = "landscape/sky/sky"
    }
}
