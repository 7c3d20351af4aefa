package platform

import core.Time
import rs.lib.mp.thread.ThreadController

/**
 * Gives the main thread controller.
 */
object Dispatcher {
    /**
     * This is the same controller as App.threadController; both read Time.mainThreadController().
     */
    @JvmStatic
    fun getThreadController(): ThreadController = Time.mainThreadController()
}
