/*
 * Downloads a ZIP of sprite tree data into a local folder and unpacks it as one bin and one png
 * file, both named by key, which joins fileName, version and the url's query. downloadTask is
 * built during construction and added as a child of this composite, and the task it creates for
 * loading is a ServerLoadTask. After the download, that task extracts the archive and checks that
 * both files exist. It then deletes the archive and purges this tree's files for other versions.
 * isCached reports whether both keyed files are already in the target folder or, failing that, in
 * the fallback folder.
 */
package rs.lib.mp.pixi

import core.Log
import rs.lib.mp.RsError
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileFilter
import rs.lib.mp.file.FileLoadTask
import rs.lib.mp.file.FileNames
import rs.lib.mp.file.FileUnzipper
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.CompositeTask
import settings.Settings

/** Load serialized SpriteTree data from a remote ZIP file. */
class SpriteTreeDownloadTask2(
    private val fileName: String,
    private val version: Int,
    url: String,
    localDir: LocalFile
) : CompositeTask() {
    /**
     * Text after the first "?" of url, or null when url has none; for a url ending in "?q=5" it is
     * "q=5".
     */
    val query by lazy {
        val q = url.indexOf("?")
        if (q != -1)
            url.substring(q + 1)
        else
            null
    }

    /**
     * Base name of the extracted files: fileName "tree", version 3 and query "q=5" give
     * "tree_3_q=5", and with no query it is "tree_3".
     */
    val key by lazy {
        val r = fileName + "_" + version.toString()
        val query = query
        if (query != null) (r + "_" + query) else r
    }

    /**
     * Created while the object is constructed and added as a child, so the download runs as part
     * of this composite; the lambda supplies the load task it uses.
     */
    val downloadTask = run {
        val result = FileDownloadTask(url, localDir) {
            createLoadTask()
        }
        result.name = "SpriteTreeFileDownloadClientTask()"
        add(result)
        result
    }

    private fun createLoadTask(): FileLoadTask {
        return ServerLoadTask()
    }

    inner class ServerLoadTask : FileLoadTask() {
        private fun purgeOldFiles() {
            val list = targetDir().listFiles(AcceptAllFilter()) ?: return
            list.forEach {
                val name = it.name()
                Log.log("file: ${it.name()}")
                // Only this tree's files, fileName_version[_query], are looked at, and the current
                // key's files are kept; any other version is old and is deleted.
                if (!name.startsWith(fileName + "_")) return@forEach
                val s = FileNames.removeExtension(name)
                if (key == s) return@forEach
                // Another tree whose name begins with this one's has no version number there.
                if (s.removePrefix(fileName + "_").substringBefore("_").toIntOrNull() == null) return@forEach
                // With key "tree_3", "tree_2.bin" is deleted, "tree_3.png" is kept, and
                // "tree_big_1.bin" is kept because "big" is not a number.
                Log.log("old version file detected, name=$name, purging...")
                it.delete()
            }
        }

        /**
         * Logs the reason, deletes the downloaded archive and any keyed bin and png already
         * written, then finishes the task with a localized error; a failure during this cleanup
         * also calls errorFinish, with a message ending in " 2".
         */
        private fun onUnzipError(reason: String, details: String) {
            Log.error("SpriteTreeServerLoadTask.unzipFiles(), $reason, zipUrl=${getResultFile()}, $details")
            try {
                Log.log("b, resultFile=" + getResultFile())
                val f = checkNotNull(getResultFile())
                Log.log("c")
                f.delete()
                Log.log("d")
                val file = LocalFile(targetDir().path(), "$key.bin")
                Log.log("e")
                if (file.exists()) {
                    Log.log("f")
                    file.delete()
                    Log.log("g")
                }
                val file2 = LocalFile(targetDir().path(), "$key.png")
                if (file2.exists()) {
                    file2.delete()
                }
                Log.log("h")
            } catch (e: Exception) {
                errorFinish(RsError("error", Settings.localize("Landscape load error") + " 2"))
                e.printStackTrace()
            }
            Log.log("i")
            errorFinish(RsError("error", Settings.localize("Landscape load error")))
        }

        private fun purgeAndPrepare() {
            purgeOldFiles()
            onPurgeDone()
        }

        private fun onPurgeDone() {
        }

        /**
         * Runs after the download: unzips into the target folder, renaming each entry to key plus
         * its extension, then requires that both keyed files exist.
         */
        private fun extractFiles(file: LocalFile?) {
            val resultFile = checkNotNull(file)
            var bin = false
            var png = false
            var counter = 0
            // Maps each archive entry to its local name; at most one png and one bin are accepted.
            val err = FileUnzipper.unzip(resultFile, targetDir(), { inFileName ->
                val index = inFileName.indexOf(".")
                if (index == -1) {
                    onUnzipError("File extension not found", "inFileName=$inFileName")
                    return@unzip null
                }
                // The extension is everything after the first dot, so "a.b.png" yields "b.png" and
                // is not counted as the png.
                val extension = inFileName.substring(index + 1)
                if ("png" == extension) {
                    if (png) {
                        onUnzipError("png already seen", "")
                        return@unzip null
                    }
                    png = true
                }
                if ("bin" == extension) {
                    if (bin) {
                        onUnzipError("bin already seen", "")
                        return@unzip null
                    }
                    bin = true
                }
                val outFileName = "$key.$extension"
                // Every entry with a dot counts, whether png, bin or other, and a third such entry
                // is refused.
                counter++
                if (counter > 2) {
                    onUnzipError("too many files", "outFileName=$outFileName")
                    null
                } else {
                    outFileName
                }
            })
            // An error reported by the unzipper ends the task through onUnzipError before any file
            // is checked.
            if (err != null) {
                onUnzipError(checkNotNull(err.message), checkNotNull(err.details()))
                return
            }
            // An archive with no usable entries is also an error.
            if (counter == 0) {
                onUnzipError("No files found", "")
                return
            }
            val binFile = LocalFile(targetDir().path(), "$key.bin")
            // check throws IllegalStateException if either keyed file did not come out of the
            // archive.
            check(binFile.exists()) { "onFilesReady(), binFile missing, file=$binFile" }
            val pngFile = LocalFile(targetDir().path(), "$key.png")
            check(pngFile.exists()) { "onFilesReady(), pngFile missing, file=$pngFile" }
            // The archive is removed only after both files are confirmed, and older versions are
            // purged after that.
            resultFile.delete()
            purgeAndPrepare()
        }

        /**
         * Looks in the target folder first, then in fallbackDir when it is not null; both files
         * must be in the same folder.
         */
        override fun isCached(): Boolean {
            val binFileName = "$key.bin"
            val pngFileName = "$key.png"
            var binFile = LocalFile(targetDir().path(), binFileName)
            var pngFile = LocalFile(targetDir().path(), pngFileName)
            if (binFile.exists() && pngFile.exists()) {
                return true
            }
            val fallback = fallbackDir()
            if (fallback != null) {
                binFile = LocalFile(fallback.path(), binFileName)
                pngFile = LocalFile(fallback.path(), pngFileName)
            }
            return binFile.exists() && pngFile.exists()
        }

        override fun onDownloaded() {
            extractFiles(getResultFile())
        }
    }

    /**
     * Lets purgeOldFiles list every file in the target folder, leaving the name filtering to its
     * loop.
     */
    class AcceptAllFilter : FileFilter {
        override fun accept(file: LocalFile): Boolean {
            return true
        }
    }
}
