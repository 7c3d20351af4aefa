package i18n

/**
 * Looks texts up by key. The app ships English only; a key with no text stands for itself.
 */
object Localization {
    /**
     * Keys missing here fall back to the key itself, so untranslated text still shows.
     */
    private val english = mapOf("Day Length" to "Day length")

    @JvmStatic
    fun tr(key: String): String = english[key] ?: key
}
