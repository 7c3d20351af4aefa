/*
 * Draws lightning sprites in the sky in response to thunder events. While visible it listens for
 * bolt start, flash, finish and reset. The first start loads the texture atlas once. After a
 * successful load, each flash builds a sprite from the next atlas region, stores it under the
 * bolt's uin and places it horizontally from the bolt's x. Finish removes that sprite, and
 * doLayout scales every tracked sprite to the box height. The atlas load task is shared by all
 * listeners and is disposed with the box.
 */
package lightning

import core.Log
import display.ScreenInfo
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.NamedTextureRegion
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task
import sky.Sky
import sky.SkyPart
import text.StringUtil
import thunder.ThunderboltEvent

class LighteningBox(sky: Sky) : SkyPart(sky) {

    /**
     * Holds at most one sprite per bolt uin; a second flash for the same uin replaces the earlier
     * sprite.
     */
    private val boltSprites = HashMap<String, LighteningBolt>()
    private var atlasLoadTask: TextureAtlasLoadTask? = null
    private lateinit var atlas: TextureAtlas
    /**
     * The flash uses region number boltIndex + 1. Starting from 1 this uses regions 2 through 7,
     * then the counter wraps back to 1.
     */
    private var boltIndex = 1

    /**
     * True only after a load finished without error, because atlas is assigned nowhere else.
     */
    val isAtlasLoaded: Boolean
        get() = this::atlas.isInitialized

    private val textureLoadListener: Task.Callback = Task.Callback { event ->
        val tx = checkNotNull(atlasLoadTask)
        if (tx.getError() == null) {
            atlas = tx.atlas
        } else {
            Log.i("LighteningBox texture load error...\n" + tx.getError())
        }
    }

    private val onBoltStartListener: EventListener<ThunderboltEvent> = object : EventListener<ThunderboltEvent> {
        override fun onEvent(event: ThunderboltEvent) {
            // loadTexture() would return the existing task anyway; this check only skips the extra
            // call.
            if (atlasLoadTask == null) {
                this@LighteningBox.loadTexture()
            }
        }
    }

    private val onBoltFlashListener: EventListener<ThunderboltEvent> = object : EventListener<ThunderboltEvent> {
        override fun onEvent(event: ThunderboltEvent) {
            if (atlasLoadTask == null) {
                return
            }
            val bolt = event.getBolt()
            val textureLoadTask = checkNotNull(atlasLoadTask)
            // Flashes that arrive during loading or after a failed load are dropped, because atlas
            // is still unset.
            if (textureLoadTask.isRunning()) {
                return
            }
            if (textureLoadTask.getError() != null) {
                return
            }
            val region = atlas.findTextureRegion("lightening_" + StringUtil.formatNumber(boltIndex + 1))
            val sprite = NamedTextureRegion(region)
            boltIndex = boltIndex + 1
            if (boltIndex == 7) {
                boltIndex = 1
            }
            val item = LighteningBolt(sprite)
            var boltItem = boltSprites.get(bolt.getUin())
            // An existing entry is detached before the new sprite takes its place in the map.
            if (boltItem != null) {
                Log.i("LighteningBox.onBoltFlashStart(), boltToLightening map item is already reserved")
                this@LighteningBox.removeChild(boltItem)
            }
            boltSprites.put(bolt.getUin(), item)
            this@LighteningBox.addChild(item)
            // Maps bolt.x from -1..1 onto 0..width and centres the sprite there: with width 1000
            // and x = 0, the left edge is 500 minus half the sprite width.
            item.setX(this@LighteningBox.getWidth() * (bolt.x + 1) / 2.0f - sprite.getWidth() / 2.0f)
            this@LighteningBox.invalidate()
        }
    }

    private val onBoltFinishListener: EventListener<ThunderboltEvent> = object : EventListener<ThunderboltEvent> {
        override fun onEvent(event: ThunderboltEvent) {
            if (atlasLoadTask == null) {
                return
            }
            val bolt = event.getBolt()
            // Returns for uins that never got a sprite, for example when their flash was dropped.
            val boltItem = boltSprites.get(bolt.getUin()) ?: return
            if (boltItem.parent != null) {
                this@LighteningBox.removeChild(boltItem)
            } else {
                Log.i("LighteningBox.onBoltFinish(), lightening parent not found, uin=" + bolt.getUin())
            }
            boltSprites.remove(bolt.getUin())
        }
    }

    private val onBoltResetListener: EventListener<ThunderboltEvent> = object : EventListener<ThunderboltEvent> {
        override fun onEvent(event: ThunderboltEvent) {
            atlasLoadTask
        }
    }

    /**
     * Listeners are attached only while visible; on becoming visible again any sprites left from
     * before are detached from the display and forgotten.
     */
    override fun doContentVisible(visible: Boolean) {
        val boltManager = getSkyModel().context.thunder

        if (visible) {
            boltManager.onBoltStart.add(this.onBoltStartListener)
            boltManager.onBoltFlash.add(this.onBoltFlashListener)
            boltManager.onBoltFinish.add(this.onBoltFinishListener)
            boltManager.onBoltReset.add(this.onBoltResetListener)

            for (uin in boltSprites.keys) {
                val bolt = checkNotNull(boltSprites[uin])
                if (bolt.parent != null) {
                    removeChild(bolt)
                }
            }
            boltSprites.clear()
        } else {
            boltManager.onBoltStart.remove(this.onBoltStartListener)
            boltManager.onBoltFlash.remove(this.onBoltFlashListener)
            boltManager.onBoltFinish.remove(onBoltFinishListener)
            boltManager.onBoltReset.remove(onBoltResetListener)
        }
    }

    override fun doLayout() {
        for(uin in boltSprites.keys) {
            val spr = checkNotNull(boltSprites[uin])
            // The sprite is scaled to 105% of the box height: height 1000 and body height 500 give
            // 2.1. A screen ratio of 0.3 then lowers this by 0.15 to 1.95.
            var scale = (getHeight() + 0.05f * getHeight()) / spr.body.getHeight()
            if (ScreenInfo.getRatio() < 0.4f) {
                scale -= ScreenInfo.getRatio() / 2f
            }
            spr.setScaleX(scale)
            spr.setScaleY(scale)
            // Raises the sprite by a tenth of its unscaled body height, so its top sits above the
            // box.
            spr.setY(-0.1f * spr.body.getHeight())
        }
    }

    /**
     * Needs a loaded atlas; otherwise reading the lateinit atlas throws
     * UninitializedPropertyAccessException.
     */
    fun createBolt(index: Int): LighteningBolt {
        val region = atlas.findTextureRegion("lightening_" + StringUtil.formatNumber(index))
        var sprite = NamedTextureRegion(region)
        return LighteningBolt(sprite)
    }

    /**
     * Starts the load at most once and returns the same task on later calls. sky.stage must be
     * non-null, or checkNotNull throws IllegalStateException.
     */
    fun loadTexture(): TextureAtlasLoadTask {
        var textureLoadTask = atlasLoadTask

        if (textureLoadTask != null) {
            return textureLoadTask
        }

        val stage = checkNotNull(sky.stage)
        val renderer = stage.renderer
        val task = TextureAtlasLoadTask(renderer, "landscape/sky/lightening", 2).also {
            atlasLoadTask = it
            // The callback is attached before start() so it is in place when the task finishes.
            it.onFinishCallback = textureLoadListener
            it.start()
        }
        return task
    }

    override fun doDispose() {
        atlasLoadTask?.dispose()
        super.doDispose()
    }
}
