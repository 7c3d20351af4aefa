package common

import core.Log

/**
 * The log with a tag in front of each message.
 */
object TaggedLog {
    /**
     * i("Ui", "open") logs "Ui: open" at info level.
     */
    @JvmStatic
    fun i(tag: String, message: String) = Log.info("$tag: $message")
}
