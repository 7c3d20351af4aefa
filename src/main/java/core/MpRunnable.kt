package core

/**
 * A piece of work posted to a thread controller (also imported as core.Task and platform.Task).
 */
fun interface MpRunnable {
    fun run()
}
