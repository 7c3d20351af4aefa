package config

/**
 * App build configuration, release default.
 */
object AppConfig {
    /**
     * A plain field: true unless something sets it.
     */
    @JvmField
    var isRelease = true
}
