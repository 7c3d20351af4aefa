/*
 * Loads a texture from a server-hosted appdata file by first downloading the file and then loading
 * the bitmap at the downloaded path into the task's texture. startLoadTask builds an outer
 * CompositeTask holding a ThreadTask bound to the main thread; its factory builds a composite of
 * any pending download plus the appdata download. When that succeeds, a bitmap loader is appended
 * to the same outer composite. On success the texture gets a reload factory that rebuilds an
 * equivalent task, and retries rerun the whole download-and-load sequence.
 */
package landscape

import core.Log
import threading.Threads
import rs.lib.mp.file.FileDownloadManager
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.pixi.MpBitmapTextureLoadTask
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiTexture
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.pixi.TextureLoaderFactory
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskFactory
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.appdata.AppdataFileDownloadTask

class AppdataTextureTask(private val renderer: MpPixiRenderer, private val serverPath: String, private val version: Long) : TextureLoadTask() {
    /**
     * Set only by readDownloadedPath after a download without error or cancellation;
     * loadBitmapTexture reads it, so it must run after that download finishes or the lateinit
     * access throws.
     */
    private lateinit var bitmapPath: String
    /**
     * Non-null only while a download-and-load run is active; doCancel uses it to stop the run, and
     * the run's finish callback clears it.
     */
    private var loadTask: CompositeTask? = null

    init {
        setUserCanRetryAfterError(true)
    }

    private fun loadBitmapTexture() {
        // Passes the task's current texture, which AppdataTextureTaskCopy presets when rebuilding
        // this task for a reload.
        val task = TextureLoaderFactory.createLoaderForPath(renderer, bitmapPath, texture)
        task.setPriority(getPriority())
        task.setOnFinishCallbackFun { event ->
            val finishedTask = event.getTask() as MpBitmapTextureLoadTask
            Log.debug("task.isSuccess=${finishedTask.isSuccess()}, task.error=${finishedTask.getError()}")
            if (finishedTask.isSuccess()) {
                finishedTask.requireTexture().let {
                    // The copy factory lets the texture be reloaded later by building a new
                    // AppdataTextureTask with the same server path, version and priority.
                    val copy = AppdataTextureTaskCopy(it, renderer, serverPath, version, getPriority())
                    it.setReloadFactory(copy)
                    texture = it
                }
            }
        }
        // Appended to the still-running outer composite, so that composite also waits for the
        // bitmap load.
        checkNotNull(loadTask).add(task)
    }

    private fun readDownloadedPath(fileDownloadTask: FileDownloadTask) {
        // Throws if the download reported no result file.
        bitmapPath = checkNotNull(fileDownloadTask.getResultFile()?.getPath())
    }

    private fun createDownloadTask(): FileDownloadTask {
        val task = AppdataFileDownloadTask(serverPath, version)
        task.onFinishCallback = object : Task.FinishCallback {
            override fun onFinish(e: TaskEvent) {
                // A cancelled or failed download leaves bitmapPath unset; the failure is left to
                // the enclosing tasks.
                if (task.isCancelled()) return
                if (task.getError() != null) return
                readDownloadedPath(task)
            }
        }
        return task
    }

    private inner class MainTaskFinishCallback(
            private val mainTask: ThreadTask
    ) : Task.FinishCallback {
        override fun onFinish(e: TaskEvent) {
            Log.debug("mainTask.onFinishCallback(), mainTask.isSuccess=${mainTask.isSuccess()}, mainTask.isCancelled=${mainTask.isCancelled()}")
            // Only a successful download leads to the bitmap load; failure or cancellation is
            // handled by the outer composite's callback.
            if (mainTask.isSuccess()) {
                loadBitmapTexture()
            }
        }
    }

    private fun startLoadTask() {
        val loadTask = CompositeTask().also { this.loadTask = it }
        loadTask.setName("AppdataTextureDownloadTask.loadTask")
        loadTask.onFinishCallback = object : Task.FinishCallback {
            override fun onFinish(e: TaskEvent) {
                // Cleared first so a later doCancel does not act on a finished run.
                this@AppdataTextureTask.loadTask = null
                val error = loadTask.getError()
                Log.debug("loadTask.error=${loadTask.getError()}, serverPath=${serverPath}, isCancelled=${loadTask.isCancelled()}")
                // Cancellation ends the run without reporting an error.
                if (loadTask.isCancelled()) return
                if (error != null) {
                    errorFinish(error)
                }
            }
        }
        // The inner composite is made by a factory rather than built up front, so each run gets a
        // new download task.
        val mainTask = ThreadTask(
                Threads.getMainThread(),
                object : TaskFactory {
                    override fun build(): Task {
                        return CompositeTask().also {
                            it.setName("AppdataTextureDownloadTask.c")
                            val filesDownloadTask = FileDownloadManager.getPendingDownloadTask()
                            if (filesDownloadTask != null) {
                                // A download already pending in FileDownloadManager is added ahead
                                // of this file's download in the same composite.
                                it.add(filesDownloadTask, false, "successive")
                            }
                            it.add(createDownloadTask(), false, "successive")
                        }
                    }
                }
        )
        mainTask.onFinishCallback = MainTaskFinishCallback(mainTask)
        loadTask.add(mainTask)
        // The outer composite is added as a child of this task and started directly.
        add(loadTask)
        loadTask.start()

    }

    override fun doCancel() {
        loadTask?.let {
            // Only a running load is cancelled, but the reference is dropped either way.
            if (it.isRunning()) {
                it.cancel()
            }
            loadTask = null
        }
    }

    override fun doInit() {
        startLoadTask()
    }

    /**
     * forceRebuild is ignored; every retry starts a new download-and-load run.
     */
    override fun doRetry(forceRebuild: Boolean) {
        startLoadTask()
    }

    // Recreates a load task for an already loaded texture
    class AppdataTextureTaskCopy(private val texture: PixiTexture, private var renderer: MpPixiRenderer, private val serverPath: String, private val version: Long, private val priority: Int) : TextureLoadTask.Factory() {
        override fun create(): TextureLoadTask {
            val task = AppdataTextureTask(renderer, serverPath, version)

            // The existing texture object goes to the new task, which passes it on to the bitmap
            // loader in loadBitmapTexture.
            task.texture = texture
            task.setPriority(priority)
            return task
        }
    }
}
