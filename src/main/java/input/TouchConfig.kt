package input

import android.view.ViewConfiguration
import platform.App

/**
 * Touch settings of the device.
 */
object TouchConfig {
    /** Pixels a touch may move before it counts as a drag: the system's touch slop. */
    fun dragThreshold(): Float = ViewConfiguration.get(App.getInstance()).scaledTouchSlop.toFloat()
}
