package core

/**
 * Stand-in for the crash-reporting service, which is not available here. Extras collected with
 * put/set* are written to the log with the next reported exception, then cleared.
 */
class Diagnostics {
    companion object {
        private val extras = LinkedHashMap<String, String?>()

        @JvmStatic
        fun put(key: String, value: String?) {
            extras[key] = value
        }

        @JvmStatic
        fun putExtra(key: String, value: String?) = put(key, value)

        @JvmStatic
        fun setExtra(key: String, value: String?) = put(key, value)

        @JvmStatic
        fun setString(key: String, value: String?) = put(key, value)

        @JvmStatic
        fun setValue(key: String, value: Any?) = put(key, value?.toString())

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = put(key, value.toString())

        @JvmStatic
        fun putInt(key: String, value: Int) = put(key, value.toString())

        @JvmStatic
        fun setFloat(key: String, value: Float) = put(key, value.toString())

        @JvmStatic
        fun setProperty(key: String, value: String?) = put(key, value)

        @JvmStatic
        fun setBoolean(key: String, value: Boolean) = put(key, value.toString())

        @JvmStatic
        fun setException(e: Throwable) = report(e)

        @JvmStatic
        fun report(e: Throwable) {
            val text = StringBuilder("Diagnostics report: ").append(Log.stackTraceOf(e, true))
            for ((key, value) in extras) {
                text.append("\n  ").append(key).append("=").append(value)
            }
            extras.clear()
            Log.error(text.toString())
        }

        @JvmStatic
        fun reportException(e: Throwable) = report(e)

        @JvmStatic
        fun reportError(e: Throwable) = report(e)

        @JvmStatic
        fun capture(e: Throwable) = report(e)

        @JvmStatic
        fun logException(e: Throwable) = report(e)
    }
}
