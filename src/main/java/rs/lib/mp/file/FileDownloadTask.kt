package rs.lib.mp.file

import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent

/**
 * Downloads the file at url into dir through the FileLoadTask that loadTaskFactory makes; the load
 * task decides whether the file is needed and what becomes of it. While it runs,
 * FileDownloadManager counts it as pending.
 */
open class FileDownloadTask(
    private val url: String,
    private val dir: LocalFile,
    private val loadTaskFactory: () -> FileLoadTask
) : CompositeTask() {
    private var loadTask: FileLoadTask? = null

    /** The downloaded (or cached) file, once the load task has started. */
    fun getResultFile(): LocalFile? = loadTask?.getResultFile()

    /**
     * url and target are set before the task is added, since FileLoadTask reads both lateinit
     * fields in doStart.
     */
    override fun doInit() {
        val task = loadTaskFactory()
        task.url = url
        task.target = dir
        loadTask = task
        add(task)
    }

    override fun doStart() {
        // The download is registered before its children start, so a wait task made meanwhile
        // includes it.
        FileDownloadManager.onDownloadStart(this)
        super.doStart()
    }

    override fun doFinish(event: TaskEvent) {
        super.doFinish(event)
        FileDownloadManager.onDownloadFinish(this)
    }
}
