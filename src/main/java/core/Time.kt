package core

import android.os.SystemClock
import rs.lib.mp.thread.ThreadController

/**
 * The program's clocks and thread controllers. Every controller runs on the Android main Looper;
 * the current controller is the one whose queue is being run, otherwise the main one.
 */
object Time {
    /**
     * Made on first use and shared by all callers.
     */
    private val main by lazy { ThreadController("main") }

    /**
     * Null outside a queue run; currentThreadController then gives main.
     */
    internal var current: ThreadController? = null

    /**
     * The main thread controller's queue: actions added here run after the current event.
     */
    @JvmStatic
    val timeline: ThreadController.Queue
        get() = main.queue

    @JvmStatic
    fun mainThreadController(): ThreadController = main

    @JvmStatic
    fun currentThreadController(): ThreadController = current ?: main

    /**
     * Monotonic milliseconds of the Android clock (Robolectric's paused looper advances it).
     */
    @JvmStatic
    fun now(): Long = SystemClock.uptimeMillis()

    /**
     * Wall-clock milliseconds.
     */
    @JvmStatic
    fun currentMillis(): Long = System.currentTimeMillis()
}
