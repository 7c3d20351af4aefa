package yo.lib.mp.model.appdata

import core.Time

/**
 * The downloaded app data files and how long each is kept: a file marked as used is kept at least
 * until its mark ends.
 */
class AppdataRepository {
    /**
     * Mark ends by path, in Time.currentMillis terms.
     */
    private val usageEnds = HashMap<String, Long>()

    /** Marks the file as used for ttlMs from now; a longer earlier mark stays. */
    fun markFileUsage(path: String, ttlMs: Long) {
        val end = Time.currentMillis() + ttlMs
        val old = usageEnds[path]
        // An equal end leaves the entry unchanged.
        if (old == null || old < end) usageEnds[path] = end
    }
}
