package core

/**
 * Whether costly consistency checks run; off in release.
 */
object Assert {
    /**
     * A plain field: false unless something turns it on.
     */
    @JvmField
    var enabled = false
}
