package i18n

/** Texts for the user, by key. */
object Strings {
    /**
     * Same lookup as Localization.tr: an unknown key comes back unchanged.
     */
    fun get(key: String): String = Localization.tr(key)
}
