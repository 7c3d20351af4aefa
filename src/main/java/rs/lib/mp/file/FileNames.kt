package rs.lib.mp.file

object FileNames {
    /** The name without its last extension: "tree_3.bin" gives "tree_3"; a name without a dot stays. */
    fun removeExtension(name: String): String {
        // Only the last dot counts: "a.tar.gz" gives "a.tar".
        val index = name.lastIndexOf('.')
        return if (index == -1) name else name.substring(0, index)
    }
}
