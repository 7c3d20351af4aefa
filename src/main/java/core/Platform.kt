package core

import rs.lib.mp.thread.ThreadController

/**
 * The platform's threads.
 */
object Platform {
    /**
     * The same controller as Time.mainThreadController().
     */
    @JvmStatic
    fun mainThread(): ThreadController = Time.mainThreadController()

    /**
     * Id of the stage of the current thread (one stage per thread): the thread's id.
     */
    @JvmStatic
    fun getStageId(): Long = Thread.currentThread().id
}
