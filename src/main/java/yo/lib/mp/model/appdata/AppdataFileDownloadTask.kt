package yo.lib.mp.model.appdata

import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileLoadTask
import rs.lib.mp.file.FileSystem
import rs.lib.mp.file.LocalFile

/**
 * Downloads a file of the appdata server by its path and version: "landscape/town/sky.png",
 * version 3 is the server file "<rootUrl>/landscape/town/sky_3.png", kept as
 * "<root folder>/appdata/landscape/town/sky_3.png" and not downloaded again while it is there.
 */
class AppdataFileDownloadTask(serverPath: String, version: Long) :
    FileDownloadTask(url(serverPath, version), dir(serverPath), { FileLoadTask() }) {

    companion object {
        /**
         * For example, "/town.v2/sky" has its last dot before its last slash, so it gets no
         * extension split: "town.v2/sky_3".
         */
        private fun url(serverPath: String, version: Long): String {
            val path = serverPath.trimStart('/')
            val dot = path.lastIndexOf('.')
            // A name with no dot gives -1, which is never above lastIndexOf('/'), so the version
            // is appended.
            val name = if (dot > path.lastIndexOf('/')) path.substring(0, dot) + "_" + version + path.substring(dot) else path + "_" + version
            return AppdataServer.rootUrl + "/" + name
        }

        private fun dir(serverPath: String): LocalFile {
            val path = serverPath.trimStart('/')
            // A file at the root, such as "sky.png", has no folder and lands straight in
            // "appdata".
            val sub = path.substringBeforeLast('/', "")
            return LocalFile(FileSystem.getRootPath(), if (sub.isEmpty()) "appdata" else "appdata/$sub")
        }
    }
}
