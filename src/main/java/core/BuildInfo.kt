package core

/**
 * Build kind, release default.
 */
object BuildInfo {
    /** Beta builds throw on lookups that release builds let fail quietly. */
    @JvmField
    var isBeta = false
}
