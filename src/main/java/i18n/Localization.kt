package i18n

/**
 * Looks texts up by key. The app ships English only; a key with no text stands for itself.
 */
object Localization {
    private val english = mapOf(
        "Absent" to "Absent",
        "Day Length" to "Day length",
        "Pressure" to "Pressure",
        "Sunrise" to "Sunrise",
        "Sunset" to "Sunset",
        "Unknown" to "Unknown",
        "UV index" to "UV index",
        "Visibility" to "Visibility",
        "Water" to "Water",
        "Updated" to "Updated",
        "just now" to "just now",
        "min ago" to "min ago",
        "h ago" to "h ago",
    )

    @JvmStatic
    fun tr(key: String): String = english[key] ?: key
}
