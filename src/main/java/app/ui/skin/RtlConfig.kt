package app.ui.skin

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Read on each access, so it follows changes of the default locale.
 */
object RtlConfig {
    /** True when the current locale is written right to left. */
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
