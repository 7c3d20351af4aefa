package time

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * How clock times are written: 12 hours with AM/PM or 24 hours.
 */
enum class TimeFormat {
    H12, H24;

    companion object {
        /**
         * The format of the device's locale: 12 hours when its short time pattern has an AM/PM
         * marker.
         */
        @JvmStatic
        fun current(): TimeFormat {
            val format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
            // A formatter that is not a SimpleDateFormat has no pattern to read, so it counts as
            // 24 hours.
            val pattern = (format as? SimpleDateFormat)?.toPattern() ?: return H24
            // 'a' is the AM/PM letter in SimpleDateFormat patterns.
            return if (pattern.contains('a')) H12 else H24
        }
    }
}
