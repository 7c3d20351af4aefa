package device

import android.content.res.Configuration
import platform.App

/**
 * Screen size class and device type, read from the application resources' configuration.
 */
object DeviceInfo {
    /** The object itself, for Java callers. */
    @JvmField
    val instance = this

    /**
     * Read fresh each time, so the results follow configuration changes.
     */
    private val configuration: Configuration
        get() = App.getInstance().resources.configuration

    /**
     * Only the size bits of screenLayout.
     */
    private val screenSize: Int
        get() = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    val isSmall: Boolean
        get() = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL

    /**
     * Android's NORMAL size is reported here as medium.
     */
    val isMedium: Boolean
        get() = screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL

    /** Large and extra large screens. */
    val isLarge: Boolean
        get() = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** A tablet's smallest side is at least 600 dp. */
    @JvmStatic
    fun isTablet(): Boolean = configuration.smallestScreenWidthDp >= 600

    /**
     * Every device that is not a tablet counts as a phone.
     */
    @JvmStatic
    fun isPhone(): Boolean = !isTablet()
}
