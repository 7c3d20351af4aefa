package device

/**
 * Device-level state the renderer and the wallpaper read: device type, the full-screen mode and
 * the parallax setting.
 */
object Device {
    /** The parallax setting, applied to the landscape when the wallpaper surface is ready. */
    @JvmField
    val parallax = Setting(true)

    /**
     * Full screen: the wallpaper keeps one view instead of following the home-screen offsets.
     */
    var fullScreen = false

    /**
     * True when the smallest width is 600 dp or more.
     */
    @JvmStatic
    fun isTablet(): Boolean = DeviceInfo.isTablet()

    @JvmStatic
    fun isFullScreen(): Boolean = fullScreen

    /**
     * Android may lose the GL context while the surface is away, so rendering checks it.
     */
    @JvmStatic
    fun needsContextCheck(): Boolean = true

    /**
     * Holds a value only; setting it notifies no one.
     */
    class Setting(private var enabled: Boolean) {
        fun isEnabled(): Boolean = enabled

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }
}
