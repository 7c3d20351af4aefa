/*
 * Loads a texture atlas as two child loads, the image and the flatbuffer .bin that describes its
 * regions, then builds a TextureAtlas from both. The source is either a path, from which doInit
 * derives the .png and .bin names, or a pair of resource locators given to the constructor. doInit
 * puts both loads into mainTask. When mainTask finishes without error, MainTaskFinishListener adds
 * a ManualTask and builds the atlas in a block posted to the renderer's thread controller, marking
 * that ManualTask done afterwards. requestAtlas can build the atlas earlier, once both loads have
 * succeeded.
 */
package rs.lib.mp.pixi

import core.Log
import fb.FbDobTreeTask
import fb.FbLoader
import fb.MpFbTextureAtlas
import resource.PathLocator
import resource.ResourceLocator
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

class TextureAtlasLoadTask : CompositeTask {

    interface TextureAtlasCallback {
        fun onAtlasReady(atlas: TextureAtlas?)
    }

    private var path: String? = null
    private var pngPath: String? = null
    private var pngResourceLocator: ResourceLocator? = null
    private var binResourceLocator: ResourceLocator? = null
    /**
     * Created in doInit and read by MainTaskFinishListener, which is attached only after this
     * field is assigned.
     */
    private lateinit var mainTask: CompositeTask

    lateinit var atlas: TextureAtlas
        private set

    private lateinit var textureTask: TextureLoadTask
    private lateinit var binLoadTask: FbDobTreeTask
    private val mainTaskListener = MainTaskFinishListener()
    private var mipLevel = 1
    private var forceReload = false
    /**
     * -1 leaves the path unchanged; any other value indexes TextureVariants.dirs in doInit.
     */
    var variant = -1
    var scale = 1f
    var maxSize = -1
    private val imageFormat = "png"
    private lateinit var renderer: MpPixiRenderer

    constructor(renderer: MpPixiRenderer, pngResourceLocator: ResourceLocator, binResourceLocator: ResourceLocator, mipLevel: Int) : super() {
        this.renderer = renderer
        this.pngResourceLocator = pngResourceLocator
        this.binResourceLocator = binResourceLocator
        this.mipLevel = mipLevel
    }

    constructor(renderer: MpPixiRenderer, path: String, mipLevel: Int) : super() {
        this.renderer = renderer
        setName("TextureAtlasLoadTask, path=$path")
        this.mipLevel = mipLevel
        setPath(path)
    }

    /**
     * The atlas takes textureTask.texture itself, so disposing the atlas disposes that texture.
     * variant, scale and path are stamped on the texture before it is wrapped.
     */
    private fun createAtlas(fbAtlas: MpFbTextureAtlas): TextureAtlas {
        val texture = textureTask.texture
        texture.variant = variant
        texture.scale = scale
        texture.path = path
        return TextureAtlas(texture, fbAtlas)
    }

    private fun deliverAtlas(callback: TextureAtlasCallback) {
        if (isSuccess()) {
            callback.onAtlasReady(atlas)
            return
        }

        // Reached only while the outer task has not succeeded. If either load has not succeeded,
        // the callback gets null.
        if (!binLoadTask.isSuccess()) {
            callback.onAtlasReady(null)
            return
        }

        if (!textureTask.isSuccess()) {
            callback.onAtlasReady(null)
            return
        }

        // Both loads succeeded but the outer task has not, so the atlas is built right now on the
        // caller's thread instead of waiting for the posted block.
        atlas = createAtlas(binLoadTask.result as MpFbTextureAtlas)
        mainTask.remove(binLoadTask)
        callback.onAtlasReady(atlas)
    }

    /**
     * textureTask and binLoadTask are lateinit; those that doInit did not create are skipped.
     */
    override fun doDispose() {
        if (isSuccess()) {
            atlas.dispose()
        }
        // The loaded texture is disposed even when its task finished; the bin task is only
        // cancelled if it is still running.
        if (::textureTask.isInitialized) {
            if (!textureTask.isFinished()) {
                textureTask.cancel()
            }
            textureTask.texture.dispose()
        }
        if (::binLoadTask.isInitialized && !binLoadTask.isFinished()) {
            binLoadTask.cancel()
        }
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (PixiDebug.isEnabled) {
            Log.info("TextureAtlasLoadTask.doFinish(), path=$path, name=${getName()}")
        }
    }

    override fun doInit() {
        pngPath = null
        val path = path
        val locator = pngResourceLocator
        // Neither source was set, so no child tasks are added.
        if (path == null && locator == null) return


        // No loads are started for a disposed renderer; the task cancels itself instead.
        if (renderer.disposed) {
            cancel()
            return
        }

        val mainTask = CompositeTask()
        this.mainTask = mainTask
        mainTask.setName("TextureAtlasLoadTask.mainTask")
        var basePath = path
        // Inserts the variant directory just before the file name. With
        // TextureVariants.dirs[variant] = D, "ui/atlas" becomes "ui/D/atlas" and a slash-free
        // "atlas" becomes "D/atlas".
        if (this.variant != -1 && basePath != null) {
            var dir: String? = null
            val lastIndex: Int = basePath.lastIndexOf("/")
            if (lastIndex != -1) {
                dir = basePath.substring(0, lastIndex)
                basePath = basePath.substring(lastIndex + 1)
            }
            basePath = TextureVariants.dirs[variant] + "/" + basePath
            if (dir != null) {
                basePath = "$dir/$basePath"
            }
        }

        if (basePath != null) {
            // imageFormat is fixed to png, so in path mode pngPath is always set and both loads
            // are added.
            if ("png" == imageFormat) {
                pngPath = "$basePath.png"
            }

            val png = pngPath

            if (png != null) {
                val pngTextureTask = TextureLoaderFactory.createLoader(renderer, PathLocator(png))
                pngTextureTask.mipLevel = mipLevel
                pngTextureTask.maxSize = maxSize
                textureTask = pngTextureTask
                mainTask.add(pngTextureTask)
            }

            // The same base name with .bin supplies the region table, parsed as an FbTextureAtlas.
            val binTask = FbLoader.load(PathLocator("$basePath.bin"), "FbTextureAtlas")
            mainTask.add(binTask)
            binLoadTask = binTask
        } else if (locator != null) {
            setName("TextureAtlasLoadTask, pngResourceId=$locator")
            val binTask: FbDobTreeTask
            val pngTextureTask = TextureLoaderFactory.createLoader(renderer, locator)
            pngTextureTask.mipLevel = mipLevel
            pngTextureTask.maxSize = maxSize
            // forceReload reaches the loader only in locator mode.
            pngTextureTask.forceReload = forceReload
            textureTask = pngTextureTask
            mainTask.add(pngTextureTask)
            binTask = FbLoader.load(checkNotNull(binResourceLocator), "FbTextureAtlas")
            mainTask.add(binTask)
            binLoadTask = binTask
        }

        // The listener is set before mainTask joins this task, so it is in place before mainTask
        // can run.
        mainTask.onFinishCallback = mainTaskListener
        add(mainTask)
    }

    fun getPath(): String? = path

    /**
     * Delivers atlas when it is ready and null otherwise.
     *
     */
    fun requestAtlas(callback: TextureAtlasCallback) {
        // deliverAtlas calls the callback synchronously on the caller's thread.
        deliverAtlas(callback)
    }


    fun setForceReload(value: Boolean) {
        forceReload = value
    }

    fun setPath(value: String?) {
        path = value
        setName("TextureAtlasLoadTask, path=$path")
    }

    private inner class MainTaskFinishListener : Task.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            // A cancelled or failed mainTask adds no glTask, so this listener builds no atlas.
            if (mainTask.isCancelled()) return
            if (mainTask.getError() != null) {
                Log.info("TextureAtlasLoadTask error=${mainTask.getError()}, path=$path")
                return
            }

            // Added before the post, so this task keeps a pending child until the posted block has
            // set atlas and calls done().
            val glTask = ManualTask()
            glTask.setName("TextureAtlasLoadTask, glTask")
            this@TextureAtlasLoadTask.add(glTask)
            renderer.threadController.post {
                // The task may be cancelled or disposed between posting and running; then no atlas
                // is built and glTask is never marked done.
                if (isCancelled()) return@post
                if (isDisposed()) return@post
                val fbAtlas = binLoadTask.result as MpFbTextureAtlas
                // An atlas that requestAtlas already built is kept.
                if (!::atlas.isInitialized) atlas = createAtlas(fbAtlas)
                // Drops the bin task from mainTask once its result has been turned into the atlas.
                mainTask.remove(binLoadTask)
                glTask.done()
            }
        }
    }
}
