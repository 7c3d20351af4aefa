package threading

import core.Time
import rs.lib.mp.thread.ThreadController

/**
 * The main and worker thread controllers. The worker runs on the main Looper too, after the main
 * work queued before it.
 */
object Threads {
    /**
     * Made on first use; like every ThreadController it posts to the main Looper.
     */
    private val workerController by lazy { ThreadController("worker") }

    @JvmStatic
    fun getMainThread(): ThreadController = Time.mainThreadController()

    @JvmStatic
    fun getWorker(): ThreadController = workerController
}
