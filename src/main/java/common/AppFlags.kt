package common

/**
 * App feature flags, release defaults.
 */
object AppFlags {
    /** The unlock prompt opens the unlimited store page instead of the purchase screen. */
    @JvmField
    var useUnlimitedStorePage = false
}
