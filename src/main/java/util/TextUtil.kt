package util

object TextUtil {
    /**
     * True for characters a line may break before without a separator: blanks, and the CJK
     * scripts, which are written without spaces between words.
     */
    @JvmStatic
    fun isBreakableChar(ch: Char): Boolean {
        // Whitespace covers spaces, tabs and line breaks.
        if (Character.isWhitespace(ch)) return true
        // Uses the script of one UTF-16 unit; a lone surrogate has no script and is not breakable.
        return when (Character.UnicodeScript.of(ch.code)) {
            Character.UnicodeScript.HAN, Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA,
            Character.UnicodeScript.HANGUL -> true
            else -> false
        }
    }

    /**
     * The decimal form of an index, as used in numbered texture names.
     */
    @JvmStatic
    fun formatIndex(index: Int): String = index.toString()
}
