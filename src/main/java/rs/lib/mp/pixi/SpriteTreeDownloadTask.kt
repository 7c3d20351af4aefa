/*
 * Downloads a versioned zip of a sprite tree and loads the tree from disk. doInit adds a task that
 * runs LoadTask on the platform main thread. LoadTask first runs any cache task from
 * FileTaskLoader and then a ZipDownloadTask; when the zip succeeds, it finds the bin file in the
 * root or cache directory and runs SpriteTreeDiskLoadTask on the renderer thread. Cancellation
 * passes between this task and its main-thread task in both directions, and doRetry builds a fresh
 * main-thread task.
 */
package rs.lib.mp.pixi

import core.Config
import core.Diagnostics
import core.Log
import core.Platform
import i18n.Strings
import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.file.LocalFile
import rs.lib.mp.file.FileSystem
import rs.lib.mp.file.FileTaskLoader
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.Task.FinishCallback
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskFactory
import rs.lib.mp.task.ThreadTask
import java.util.HashMap

class SpriteTreeDownloadTask(
  renderer: MpPixiRenderer,
  val fileName: String,
  private val version: Int,
  dirUrl: String,
  dirPath: String
): PixiRendererTask(renderer) {

  /**
   * Built once on first use, so the retryCount at that moment is fixed in the URL: fileName trees,
   * version 3 and dirUrl base give base/trees_3.zip, or base/trees_3.zip?2 when retryCount is 2.
   */
  private val zipUrl: String by lazy {
    val fileName = "${this.fileName}_$version.zip"
    val fileUrl = "$dirUrl/$fileName"
    if (retryCount != 0) "${fileUrl}?$retryCount" else fileUrl
  }

  var retryCount: Int = 0
  var loadState: Int = 2

  init {
    renderer.threadController.assertThread()
  }

  private val dirFile = LocalFile(FileSystem.getRootPath(), dirPath)

  private val cacheDirFile = FileSystem.getCachePath()?.let { LocalFile(it, dirPath) }

  @JvmField
  var changeEvent = EventDispatcher<Any?>()

  private var mainThreadTask: ThreadTask? = null

  private var stageName: String? = null

  /**
   * Set only in debug builds, so a duplicate-download report can include where the earlier task
   * was created.
   */
  private var creationStack: RuntimeException? = null

  init {
    if (Config.debug) {
      creationStack = RuntimeException()
      val stage = checkNotNull(renderer.stage)
      stageName = stage.name
    }
    setUserCanRetryAfterError(true)
  }

  override fun doInit() {
    name = "SpriteTreeDownloadTask(), $zipUrl"
    val stage = checkNotNull(this.renderer.stage)
    if (Config.debug) {
      creationStack = RuntimeException()
      this.stageName = stage.name
      // This check runs only in debug builds. A pending task with the same zipUrl and a renderer
      // with the same hash code is reported along with its state and creation stack. This task
      // then replaces it in pendingTasks.
      val existingTask = pendingTasks[zipUrl]
      if (existingTask != null && existingTask.renderer.hashCode() == renderer.hashCode()) {
        Diagnostics.put("stageName", this.stageName)
        Diagnostics.put("zipUrl", zipUrl)
        Diagnostics.putBoolean("pending.finished", existingTask.isFinished)
        Diagnostics.putBoolean("pending.cancelled()", existingTask.isCancelled)
        Diagnostics.put("pending.error", "${existingTask.error}")
        Diagnostics.putInt("renderer.hash", renderer.hashCode())
        Diagnostics.putInt("pending.renderer.hash", existingTask.renderer.hashCode())

        val stack = existingTask.creationStack
        if (stack != null) {
          Diagnostics.put("pending.stack", Log.stackTraceOf(stack, true))
        }
        Diagnostics.report(IllegalStateException("BETA SpriteTreeDownloadTask launched for the same file in parallel"))
      }
      pendingTasks[zipUrl] = this
    }
    val mainTask = ThreadTask(Platform.mainThread(), LoadTaskFactory())
    mainTask.name = "SpriteTreeDownloadTask.mainThreadTask, zipUrl=$zipUrl"
    // If the main-thread task is cancelled while this task is not, the whole download is cancelled
    // too.
    mainTask.onFinishCallback = FinishCallback { event ->
      if (!isCancelled && mainTask.isCancelled) {
        cancel()
      }
    }
    add(mainTask)
    mainThreadTask = mainTask
  }

  override fun doFinish(event: TaskEvent) {
    super.doFinish(event)
    if (Config.debug) {
      pendingTasks.remove(zipUrl)
    }
    // The reverse direction: cancelling this task also stops a main-thread task that is still
    // running.
    if (isCancelled) {
      val mainThreadTask = mainThreadTask
      if (mainThreadTask != null && mainThreadTask.isRunning) {
        Log.info("Before mainThreadTask.cancel()")
        mainThreadTask.cancel()
      }
    }
    mainThreadTask = null
  }

  override fun toString(): String {
    return "${super.toString()}, zipUrl=$zipUrl"
  }

  override fun doRetry(manual: Boolean) {
    // Clears the previous error, refuses to proceed while the last main-thread task still runs,
    // and then adds a new one whose zip download carries the manual flag.
    setError(null)
    mainThreadTask?.let {
      if (it.isRunning) {
        throw IllegalStateException("mainThreadTask is running.")
      }
    }
    val task =  ThreadTask(Platform.mainThread(), LoadTaskFactory().apply {
      isManual = manual
    })
    task.name = "SpriteTreeDownloadTask.doRetry().mainThreadTask, zipUrl=$zipUrl"
    add(task)
    mainThreadTask = task
  }

  inner class LoadTask(private val manual: Boolean) : CompositeTask() {
    private var mainTask: ThreadTask? = null

    private val finishCallback = FinishCallback { event ->
      val zipTask = event.task as ZipDownloadTask
      // A failed zip download adds no disk load.
      if (!zipTask.isSuccess) return@FinishCallback

      val relPath = "/${zipTask.fileName}"
      var filePath = dirFile.path + relPath
      val binFile = LocalFile("$filePath.bin")
      // fall back to the cache directory when the bin file is not in the main directory
      if (cacheDirFile != null && !binFile.exists()) {
        filePath = cacheDirFile.path + relPath
        val cachedBinFile = LocalFile("${cacheDirFile.path}$relPath.bin")
        // When the file is in neither directory, the problem is reported and the task ends with a
        // localized error.
        if (!cachedBinFile.exists()) {
          Diagnostics.put("filePath", filePath)
          Diagnostics.report(IllegalStateException("SpriteTree bin file missing even in cache"))

          errorFinish(RsError("error", Strings.get("Error")))
          return@FinishCallback
        }
      }

      // With a disposed renderer, the task ends with an error instead of starting a disk load.
      if (this@SpriteTreeDownloadTask.renderer.disposed) {
        errorFinish(RsError("error", "Error"))
        return@FinishCallback
      }
      // The disk load runs on the renderer's thread and is kept in mainTask so doFinish can read
      // its spriteTree.
      val diskTask = ThreadTask(renderer.threadController) {
        SpriteTreeDiskLoadTask(this@SpriteTreeDownloadTask.renderer, filePath, this@SpriteTreeDownloadTask.loadState)
      }
      add(diskTask)
      mainTask = diskTask
    }

    private fun addZipDownloadTask() {
      // Registers this LoadTask with the shared FileTaskLoader before the zip download is added.
      FileTaskLoader.instance.register(this)
      val zipTask =
        ZipDownloadTask(fileName, version, zipUrl, LocalFile(dirFile.path))
      zipTask.options().extraLoadDir = cacheDirFile
      zipTask.options().manual = manual
      zipTask.onFinishCallback = finishCallback
      add(zipTask)
    }

    private fun startZipDownload() {
      addZipDownloadTask()
    }

    /**
     * Returns null when the loader has no task to run; otherwise the zip download starts only
     * after that task finishes.
     */
    private fun createCacheTask(): Task? {
      @Suppress("LeakingThis")
      val task = FileTaskLoader.instance.createTask() ?: return null
      task.onFinishCallback = FinishCallback { this.startZipDownload() }
      return task
    }

    override fun doInit() {
      name = "LoadTask(), fileName=$fileName"
      val cacheTask = createCacheTask()
      when {
        cacheTask != null -> add(cacheTask)
        else -> addZipDownloadTask()
      }
    }

    override fun doStart() {
      super.doStart()
      changeEvent.dispatch(null)
    }

    override fun doFinish(event: TaskEvent) {
      super.doFinish(event)
      if (this.isSuccess) {
        // On success the disk task must exist, or checkNotNull throws. A null tree despite success
        // is reported but still assigned.
        val diskLoadTask = (checkNotNull(mainTask).task as SpriteTreeDiskLoadTask)
        spriteTree = diskLoadTask.spriteTree
        if (spriteTree == null) {
          Diagnostics.put("diskLoadTask.error", diskLoadTask.error?.toString())
          Diagnostics.putBoolean("diskLoadTask.isSuccess", diskLoadTask.isSuccess)
          Diagnostics.putBoolean("diskLoadTask.isStarted", diskLoadTask.isStarted)
          Diagnostics.report(IllegalStateException("spriteTree is null, while isSuccess"))
        }
      }
      mainTask = null
    }
  }

  private inner class LoadTaskFactory : TaskFactory {
    var isManual = false

    override fun build(): Task {
      return LoadTask(isManual)
    }
  }

  companion object {
    /**
     * Filled only in debug builds, keyed by zipUrl and cleared in doFinish; it is used to spot
     * parallel downloads of the same file.
     */
    private val pendingTasks = HashMap<String, SpriteTreeDownloadTask>()
  }
}
