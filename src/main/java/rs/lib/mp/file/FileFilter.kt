package rs.lib.mp.file

/** Chooses the entries LocalFile.listFiles returns. */
interface FileFilter {
    /**
     * Each entry arrives as a new LocalFile; returning true keeps it.
     */
    fun accept(file: LocalFile): Boolean
}
