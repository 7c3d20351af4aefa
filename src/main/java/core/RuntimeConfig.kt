package core

/**
 * Run configuration, release default.
 */
object RuntimeConfig {
    /**
     * A plain field: false unless something sets it.
     */
    @JvmField
    var isDebug = false
}
