package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import core.MpRunnable

/**
 * Runs its task on request, later on the main Looper. Requests made before the run are merged
 * into one run.
 */
class Worker(private val task: MpRunnable, val name: String) {
    private val handler = Handler(Looper.getMainLooper())
    private val runner = Runnable { task.run() }
    private var disposed = false

    fun requestRun() {
        if (disposed) return
        // Removing before posting keeps at most one pending run, placed after work already queued.
        handler.removeCallbacks(runner)
        handler.post(runner)
    }

    /**
     * Drops a requested run that has not started.
     */
    fun cancel() {
        handler.removeCallbacks(runner)
    }

    fun dispose() {
        cancel()
        // Set after cancel; requestRun is ignored from here on.
        disposed = true
    }

    override fun toString(): String = "Worker($name)"
}
