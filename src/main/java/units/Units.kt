package units

import android.content.res.Resources

/**
 * Screen units.
 */
object Units {
    /**
     * [dp] density-independent pixels as whole screen pixels, rounded.
     */
    @JvmStatic
    fun dpToPx(dp: Double): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5).toInt()
}
