package rs.lib.mp.file

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task

/**
 * Lines up file loads: a load registers while it runs, and a later load first waits for the task
 * createTask gives.
 */
class FileTaskLoader {
    private val pending = ArrayList<Task>()

    fun register(task: Task) {
        // Finished or already listed tasks are ignored, so each task gets one finish listener.
        if (task.isFinished || pending.contains(task)) return
        pending.add(task)
        // A task leaves the list only through this listener, when it finishes.
        task.onFinishSignal.addOnce(EventListener<EventBase> { pending.remove(task) })
    }

    /** A task that finishes when the registered loads have finished, or null when none runs. */
    fun createTask(): Task? = FileDownloadManager.createWaitTask(pending)

    companion object {
        @JvmStatic
        val instance = FileTaskLoader()
    }
}
