package core

/**
 * Run modes, release defaults.
 */
object RuntimeFlags {
    /** Nothing moves by itself: no walks or timers that animate the scene. */
    @JvmField
    var staticMode = false

    /** Resources are preloaded instead of loaded on demand. */
    @JvmField
    var preloadAll = false
}
