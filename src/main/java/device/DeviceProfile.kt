package device

import platform.App

/**
 * The dpi is read from the display metrics on every call.
 */
object DeviceProfile {
    /** The screen density in dots per inch, e.g. 480 on an xxhdpi screen. */
    @JvmStatic
    fun getDpi(): Int = App.getInstance().resources.displayMetrics.densityDpi
}
