package rs.lib.mp.pixi

/**
 * Orders texture names alphabetically ignoring case, nulls first.
 */
class TextureNameComparator : Comparator<String?> {
    /**
     * Case-insensitive, so "Frame2" and "frame2" compare equal and keep their relative order in a
     * stable sort.
     */
    override fun compare(s1: String?, s2: String?): Int {
        if (s1 == null && s2 == null) return 0
        if (s1 == null) return -1
        if (s2 == null) return 1
        return s1.compareTo(s2, ignoreCase = true)
    }
}
