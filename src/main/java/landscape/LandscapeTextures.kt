/*
 * Groups the loads of the shared landscape textures (one sky atlas, two sprite trees and six
 * single images) into one CompositeTask, built lazily on the first read of repoTask. Each lateinit
 * field is assigned only while that composite is built, so no field may be read before repoTask
 * has been read once. disposeAll frees each texture and its task, but only when the whole
 * composite has succeeded.
 */
package landscape

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiRendererTask
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.pixi.TextureLoaderFactory
import rs.lib.mp.task.CompositeTask

class LandscapeTextures(val renderer: MpPixiRenderer) {
    lateinit var skyAtlasTask: TextureAtlasLoadTask
    lateinit var overcastTextureTask: TextureLoadTask
    lateinit var starTextureTask: TextureLoadTask
    lateinit var waveTextureTask: TextureLoadTask
    lateinit var rainTextureTask: TextureLoadTask
    lateinit var snowTextureTask: TextureLoadTask
    lateinit var rainbowTextureTask: TextureLoadTask
    lateinit var landscapeShareTask: PixiRendererTask
    lateinit var aircraftsTask: PixiRendererTask
    /**
     * Built once; every later read of repoTask returns the same composite and the same child
     * tasks.
     */
    private val repoLoader by lazy {
        CompositeTask().apply {
            setName("YCoreTextureRepo")

            val task = TextureAtlasLoadTask(renderer, "landscape/sky/sky", 4)
            add(task)
            skyAtlasTask = task

            // The same local variable is reused for the second sprite tree after the first task
            // has been stored.
            var loadLandTask = SpriteTreeDiskLoadTask(renderer, "landscape/share/landscape_share", 4)
            add(loadLandTask)
            landscapeShareTask = loadLandTask

            loadLandTask = SpriteTreeDiskLoadTask(renderer, "landscape/share/aircrafts", 4)
            add(loadLandTask)
            aircraftsTask = loadLandTask

            var textureTask = TextureLoaderFactory.createTextureLoadTask(renderer, "landscape/sky/oc1.png")
            // Priorities differ per image: overcast 34, wave and rainbow 4, and star, rain and
            // snow 2.
            textureTask.setPriority(34)
            add(textureTask)
            overcastTextureTask = textureTask

            textureTask = TextureLoaderFactory.createTextureLoadTask(renderer, "landscape/sky/star.png")
            textureTask.setPriority(2)
            add(textureTask)
            starTextureTask = textureTask

            textureTask = TextureLoaderFactory.createTextureLoadTask(renderer, "landscape/share/wave.png")
            textureTask.setPriority(4)
            add(textureTask)
            waveTextureTask = textureTask

            textureTask = TextureLoaderFactory.createTextureLoadTask(renderer, "landscape/sky/rain.png")
            textureTask.setPriority(2)
            add(textureTask)
            rainTextureTask = textureTask

            textureTask = TextureLoaderFactory.createTextureLoadTask(renderer, "landscape/sky/snow.png")
            textureTask.setPriority(2)
            add(textureTask)
            snowTextureTask = textureTask

            textureTask = TextureLoaderFactory.createTextureLoadTask(renderer, "landscape/sky/rainbow_gradient.png")
            textureTask.setPriority(4)
            add(textureTask)
            rainbowTextureTask = textureTask
        }
    }


    val repoTask: CompositeTask
        get() {
            return repoLoader
        }

    fun disposeAll() {
        // Reading repoTask here builds the composite if it did not exist yet; it has then not
        // succeeded, so nothing is disposed. The requireTexture calls below rely on every child
        // having loaded.
        if (repoTask.isSuccess()) {
            skyAtlasTask.dispose()
            // Single-image textures are disposed before their tasks, while the atlas and sprite
            // tree tasks are disposed on their own.
            overcastTextureTask.requireTexture().dispose()
            overcastTextureTask.dispose()
            starTextureTask.requireTexture().dispose()
            starTextureTask.dispose()
            waveTextureTask.requireTexture().dispose()
            waveTextureTask.dispose()
            rainTextureTask.requireTexture().dispose()
            rainTextureTask.dispose()
            snowTextureTask.requireTexture().dispose()
            snowTextureTask.dispose()
            landscapeShareTask.dispose()
            aircraftsTask.dispose()
            rainbowTextureTask.requireTexture().dispose()
            rainbowTextureTask.dispose()
            // The composite itself is disposed last, after all its children.
            repoTask.dispose()
        }

    }


}
