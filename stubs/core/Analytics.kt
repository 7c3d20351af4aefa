package core

/**
 * Stand-in for the analytics service, which is not available here: events are written to the
 * log.
 */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) {
        Log.info("Analytics event $name" + (params?.let { ", $it" } ?: ""))
    }
}
