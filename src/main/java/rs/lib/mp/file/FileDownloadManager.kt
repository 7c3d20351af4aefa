package rs.lib.mp.file

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task

/** Keeps the file downloads that are running, so a new download can wait behind them. */
object FileDownloadManager {
    private val pending = ArrayList<Task>()

    internal fun onDownloadStart(task: FileDownloadTask) {
        // A task is listed once even if it is started again.
        if (!pending.contains(task)) pending.add(task)
    }

    internal fun onDownloadFinish(task: FileDownloadTask) {
        pending.remove(task)
    }

    /** A task that finishes when the downloads running now have finished, or null when none runs. */
    fun getPendingDownloadTask(): Task? = createWaitTask(pending)

    /**
     * A task that finishes (with success) once all the given tasks have finished, or null when
     * none of them is still unfinished.
     */
    internal fun createWaitTask(tasks: List<Task>): Task? {
        val unfinished = tasks.filter { !it.isFinished }
        if (unfinished.isEmpty()) return null
        val result = ManualTask()
        result.name = "wait for ${unfinished.size} task(s)"
        // left counts down once per finished task; with 3 tasks the wait ends on the third finish.
        var left = unfinished.size
        for (task in unfinished) {
            // The result ends with done() whichever way a waited task finished. addOnce drops each
            // listener after it fires.
            task.onFinishSignal.addOnce(EventListener<EventBase> {
                left--
                if (left == 0) result.done()
            })
        }
        return result
    }
}
