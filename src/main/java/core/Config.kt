package core

/**
 * Build flags, release defaults.
 */
object Config {
    /** Debug checks and reports. */
    @JvmField
    var debug = false

    /** Marks season files as used for 12 hours instead of 7 days. */
    @JvmField
    var fastSeasonMark = false
}
