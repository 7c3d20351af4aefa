package rs.lib.mp.pixi

/**
 * Debug switches of the scene library; off unless a run turns them on.
 */
object PixiDebug {
    /**
     * JvmField, so Java code reads and writes a plain static field.
     */
    @JvmField
    var isEnabled = false
}
