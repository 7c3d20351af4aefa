/*
 * Loads a sprite tree from disk with two child tasks: a texture from path plus .png and an
 * FbDisplayObject tree from path plus .bin. Once both succeed, it pairs them into a SpriteTree
 * stored in spriteTree. On failure, any loaded texture is disposed.
 */
package rs.lib.mp.pixi

import resource.PathLocator
import fb.FbDisplayObject
import fb.FbLoader
import fb.FbDobTreeTask
import rs.lib.mp.task.TaskEvent

class SpriteTreeDiskLoadTask(renderer: MpPixiRenderer, private val path: String, private val priority: Int) :
    PixiRendererTask(renderer) {
    private lateinit var textureLoadTask: TextureLoadTask
    private lateinit var dobTreeTask: FbDobTreeTask
    private var dobTree: FbDisplayObject? = null

    init {
        setName("SpriteTreeDiskLoadTask(), path=$path")
    }

    override fun doFinish(event: TaskEvent) {
        super.doFinish(event)
        if (!isStarted()) return

        if (!isSuccess()) {
            // The texture task exists only if doInit got past the disposed-renderer check.
            if (::textureLoadTask.isInitialized) {
                textureLoadTask.texture.dispose()
            }
            return
        }
        val dobTree = dobTreeTask.result as FbDisplayObject
        this.dobTree = dobTree
        val texture = textureLoadTask.texture
        texture.path = path
        spriteTree = SpriteTree(texture, dobTree)
    }

    override fun doInit() {
        // A disposed renderer cancels the task before any child task is added.
        if (this.renderer.disposed) {
            this.cancel()
            return
        }
        val texturePath = this.path + ".png"
        val textureTask = TextureLoaderFactory.createLoader(renderer, PathLocator(texturePath))
        textureTask.setPriority(priority)
        this.add(textureTask)
        this.textureLoadTask = textureTask

        val dobTreePath = this.path + ".bin"
        this.dobTreeTask = FbLoader.load(PathLocator(dobTreePath), "FbDisplayObject")
        this.add(this.dobTreeTask)
    }

    override fun toString(): String {
        return super.toString() + ", path=$path"
    }

}
