/*
 * Loads the texture atlas matching the display's texture level, capping the level at 4. On a
 * level-5 display it loads the level-4 atlas and scales it by the ratio of the two levels' scales.
 * doInit creates and adds the atlas task, so atlasTask and atlasTexture must not be read before
 * init. A cancelled atlas load marks this composite cancelled too.
 */
package landscape

import device.DisplayInfo
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureScale
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent

class AtlasLoadTask(private val renderer: MpPixiRenderer) : CompositeTask() {
    @JvmField
    var atlasLevel: Int = 0
    lateinit var atlasTask: TextureAtlasLoadTask
        private set

    private fun toPixelSize(level: Int): Int {
        // Example: a level whose scale is 2 gives a 1024-pixel limit.
        val size = TextureScale.forLevel(level) * 512
        return size.toInt()
    }

    fun onReset() {

    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (atlasTask.isCancelled()) {
            setCancelled(true)
        }
    }

    override fun doInit() {
        var level = DisplayInfo.getTextureLevel()
        var scale = 1f
        if (level == 5) {
            scale = TextureScale.forLevel(5) / TextureScale.forLevel(4)
            level = 4
        }
        // Records the level actually loaded, which is 4 when the display reports 5.
        atlasLevel = level
        atlasTask = TextureAtlasLoadTask(renderer, AtlasPaths.getImagePath(level), AtlasPaths.getDataPath(level), 2)
        atlasTask.setForceReload(true)
        atlasTask.scale = scale
        atlasTask.maxSize = toPixelSize(level)
        add(atlasTask)
    }


    val atlasTexture: TextureAtlas?
        get() {
            // Null until the atlas task succeeds, so also after failure or cancellation.
            if (!atlasTask.isSuccess()) return null

            return atlasTask.atlas
        }


}
