package settings

import android.text.TextUtils
import android.view.View
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import java.util.Locale

/**
 * The user's locale settings. Texts are keyed by their English wording; the app ships no table
 * for other languages, so a text localizes to its key.
 */
object Settings {
    /** The locale is written right to left, so layouts are mirrored. */
    @JvmField
    val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    @JvmField
    val onLocaleChange = EventDispatcher<EventBase>()

    /**
     * isRtl is worked out once, when the object loads, so mirroring keeps the locale of that
     * moment.
     */
    val mirrored: Boolean
        get() = isRtl

    /**
     * No table is shipped, so every text comes back unchanged.
     */
    @JvmStatic
    fun localize(text: String): String = text

    @JvmStatic
    fun translate(text: String): String = localize(text)
}
