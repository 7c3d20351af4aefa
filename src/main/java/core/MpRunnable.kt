package core

/**
 * A piece of work posted to a thread controller.
 */
fun interface MpRunnable {
    /**
     * A single method, so a Kotlin lambda converts to it.
     */
    fun run()
}
