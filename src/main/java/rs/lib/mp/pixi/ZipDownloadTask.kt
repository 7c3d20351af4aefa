package rs.lib.mp.pixi

import rs.lib.mp.RsError
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileLoadTask
import rs.lib.mp.file.FileUnzipper
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.CompositeTask
import java.io.File

/**
 * Downloads a sprite-tree zip from url and unpacks its .bin and .png into dir as
 * "<fileName>.bin" and "<fileName>.png", with "<fileName>.version" holding the version. Nothing is
 * downloaded when the files of this version are in dir or in options().extraLoadDir, unless
 * options().manual asks for a fresh download.
 */
class ZipDownloadTask(
    val fileName: String,
    private val version: Int,
    url: String,
    dir: LocalFile
) : CompositeTask() {

    class Options {
        /** A second folder (the cache) where the files may already be. */
        var extraLoadDir: LocalFile? = null

        /** The user asked for this load, so cached files are not trusted. */
        var manual = false
    }

    private val options = Options()

    fun options(): Options = options

    init {
        name = "ZipDownloadTask, $url"
        // The zip load is made by the download task and is this task's only child.
        add(FileDownloadTask(url, dir) { ZipLoadTask() })
    }

    private fun hasFiles(dir: LocalFile): Boolean {
        val versionFile = File(dir.path(), "$fileName.version")
        // All three files must exist and the version file must match; an older version means a new
        // download.
        return LocalFile(dir.path(), "$fileName.bin").exists() &&
            LocalFile(dir.path(), "$fileName.png").exists() &&
            versionFile.exists() && versionFile.readText().trim() == version.toString()
    }

    private inner class ZipLoadTask : FileLoadTask() {
        override fun fallbackDir(): LocalFile? = options.extraLoadDir

        override fun isCached(): Boolean {
            // A manual load downloads even over matching files.
            if (options.manual) return false
            // targetDir is checked first, then the cache folder.
            if (hasFiles(targetDir())) return true
            val fallback = fallbackDir() ?: return false
            return hasFiles(fallback)
        }

        override fun onDownloaded() {
            val zipFile = checkNotNull(getResultFile())
            // Only .bin and .png entries are kept, renamed to fileName; returning null skips the
            // others.
            val error = FileUnzipper.unzip(zipFile, targetDir()) { name ->
                when (name.substringAfterLast('.')) {
                    "bin" -> "$fileName.bin"
                    "png" -> "$fileName.png"
                    else -> null
                }
            }
            // The zip is deleted whether or not unzipping failed.
            zipFile.delete()
            if (error != null) {
                errorFinish(error)
                return
            }
            // A zip lacking either file is an error even when unzip reported none.
            if (!LocalFile(targetDir().path(), "$fileName.bin").exists() || !LocalFile(targetDir().path(), "$fileName.png").exists()) {
                errorFinish(RsError("error", "Landscape load error", "bin or png missing in zip, file=$zipFile"))
                return
            }
            // The version is written last, so hasFiles accepts only a complete unpack.
            File(targetDir().path(), "$fileName.version").writeText(version.toString())
        }
    }
}
