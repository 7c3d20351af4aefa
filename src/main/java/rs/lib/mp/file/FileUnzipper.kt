package rs.lib.mp.file

import rs.lib.mp.RsError
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUnzipper {
    /**
     * Extracts the files of the zip archive into targetDir. Each entry's file name (without its
     * folders) goes through nameCallback, which returns the local name to write it under, or null
     * to refuse it; a refusal stops the extraction. Folder entries are skipped. Returns null on
     * success, else the error.
     */
    fun unzip(zipFile: LocalFile, targetDir: LocalFile, nameCallback: (String) -> String?): RsError? {
        val dir = File(targetDir.path())
        // An existing folder is kept, and files in it under the same names are overwritten.
        if (!dir.isDirectory && !dir.mkdirs()) {
            return RsError("error", "Folder not created", targetDir.path())
        }
        try {
            // use closes the archive on every exit, including the refusal return.
            ZipInputStream(FileInputStream(zipFile.path())).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (entry.isDirectory) continue
                    // Folders are dropped, so entries with the same file name in different folders
                    // write the same file, the later one replacing the earlier.
                    val inName = entry.name.substringAfterLast('/')
                    // On a refusal the files already written stay in place.
                    val outName = nameCallback(inName)
                        ?: return RsError("error", "Entry refused", "entry=${entry.name}")
                    // copyTo reads only to the end of the current entry; the archive stream stays
                    // open for the next one.
                    File(dir, outName).outputStream().use { zip.copyTo(it) }
                }
            }
        } catch (e: IOException) {
            // Failures opening the archive, reading it and writing a file all end here.
            return RsError("error", "Unzip error", "file=${zipFile.path()}, $e")
        }
        return null
    }
}
