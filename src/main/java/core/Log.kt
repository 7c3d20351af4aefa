package core

import java.io.PrintWriter
import java.io.StringWriter

/**
 * The program's log, written to android.util.Log under the tag "app".
 */
object Log {
    private const val TAG = "app"

    @JvmStatic
    fun debug(message: String) {
        // debug writes at Android's debug level; log writes at verbose, below it.
        android.util.Log.d(TAG, message)
    }

    @JvmStatic
    fun log(message: String) {
        android.util.Log.v(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        android.util.Log.i(TAG, message)
    }

    @JvmStatic
    fun i(message: String) = info(message)

    @JvmStatic
    fun warn(message: String) {
        android.util.Log.w(TAG, message)
    }

    @JvmStatic
    fun warning(message: String) = warn(message)

    @JvmStatic
    fun error(message: String) {
        android.util.Log.e(TAG, message)
    }

    /**
     * The stack trace of [e] as text; with [full] false only its first line and the frame where it
     * was thrown.
     */
    @JvmStatic
    fun stackTraceOf(e: Throwable, full: Boolean): String {
        // Short form, one line plus one frame; "null" stands in for the frame when the trace is
        // empty.
        if (!full) return "$e\n\tat ${e.stackTrace.firstOrNull()}"
        val writer = StringWriter()
        // printStackTrace also writes causes and suppressed exceptions.
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
