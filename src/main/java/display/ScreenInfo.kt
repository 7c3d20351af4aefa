package display

import platform.App

object ScreenInfo {
    /**
     * The short side over the long side of the screen, e.g. 1080 x 2400 gives 0.45.
     */
    @JvmStatic
    fun getRatio(): Float {
        val metrics = App.getInstance().resources.displayMetrics
        val w = metrics.widthPixels.toFloat()
        val h = metrics.heightPixels.toFloat()
        // Same in portrait and landscape; a square screen gives 1.
        return minOf(w, h) / maxOf(w, h)
    }
}
