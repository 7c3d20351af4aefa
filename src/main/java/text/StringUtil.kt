package text

object StringUtil {
    /**
     * The decimal form of the number, as used in numbered texture names ("lightening_2").
     */
    @JvmStatic
    fun formatNumber(n: Int): String = n.toString()

    /**
     * A null string gives false instead of throwing.
     */
    @JvmStatic
    fun startsWith(s: String?, prefix: String): Boolean = s != null && s.startsWith(prefix)
}
