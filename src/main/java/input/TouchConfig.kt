package input

import android.content.res.Resources
import android.view.ViewConfiguration

/**
 * Touch settings of the device.
 */
object TouchConfig {
    /** Pixels a touch may move before it counts as a drag: the system touch slop (8 dp). */
    @Suppress("DEPRECATION")
    fun dragThreshold(): Float = ViewConfiguration.getTouchSlop() * Resources.getSystem().displayMetrics.density
}
