package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import core.MpRunnable
import core.Time

/**
 * Runs posted work in order on the Android main Looper. Work waits in [queue] until the Looper
 * reaches it or until the owner runs [processQueue] itself (the renderer does at the end of each
 * frame). While the queue runs, this controller is [Time.currentThreadController].
 */
class ThreadController(val name: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var disposed = false

    val queue = Queue()

    inner class Queue {
        private val items = ArrayList<MpRunnable>()
        private val processRunnable = Runnable { process() }

        fun add(task: MpRunnable) {
            if (disposed) return
            items.add(task)
            // At most one pending processRunnable; later adds join the batch it will run.
            if (!handler.hasCallbacks(processRunnable)) handler.post(processRunnable)
        }

        /**
         * Runs the work queued so far; work queued meanwhile waits for the next run.
         */
        fun process() {
            if (disposed || items.isEmpty()) return
            // Copied and cleared first, so work added while the batch runs waits for the next run
            // and does not grow this loop.
            val batch = ArrayList(items)
            items.clear()
            // Restored in finally, so nested or throwing work leaves the previous controller
            // current.
            val previous = Time.current
            Time.current = this@ThreadController
            try {
                for (task in batch) {
                    // A task that calls dispose() stops the rest of the batch.
                    if (disposed) break
                    task.run()
                }
            } finally {
                Time.current = previous
            }
        }

        internal fun clear() {
            items.clear()
            // Also drops the pending Looper callback, so nothing runs after dispose.
            handler.removeCallbacks(processRunnable)
        }
    }

    fun post(task: MpRunnable) = queue.add(task)

    fun queue(task: MpRunnable) = queue.add(task)

    fun invokeLater(task: MpRunnable) = queue.add(task)

    fun processQueue() = queue.process()

    fun isDisposed(): Boolean = disposed

    /**
     * Throws when called off the thread this controller runs on.
     */
    fun assertThread() {
        // Compares with the main Looper's thread, the one every controller posts to.
        check(Thread.currentThread() === handler.looper.thread) {
            "Wrong thread ${Thread.currentThread().name}, expected the thread of $name"
        }
    }

    fun dispose() {
        disposed = true
        queue.clear()
    }

    override fun toString(): String = "ThreadController($name)"
}
