package app.ui.skin

import android.content.pm.PackageManager
import platform.App

/**
 * isTouch asks the package manager on every read and caches nothing.
 */
object Ui {
    /** True on devices with a touch screen; others are driven by focus (keys, remote). */
    val isTouch: Boolean
        get() = App.getInstance().packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
}
