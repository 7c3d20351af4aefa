package settings

/**
 * Global display settings, release defaults.
 */
object GlobalSettings {
    /** Hides blinking lights. */
    @JvmField
    var hideBlink = false

    /** Divides elapsed time for scripted motion; 1 at normal speed. */
    @JvmField
    var timeFactor = 1f
}
