package resource

import platform.App
import java.io.FileInputStream
import java.io.InputStream

/**
 * A resource named by its path: "assets://a/b.png" and a relative "a/b.png" name the app's
 * assets, an absolute "/data/.../b.png" names a file on disk.
 */
class PathLocator(val path: String) : ResourceLocator {
    override fun open(): InputStream = when {
        path.startsWith(ASSETS) -> App.getInstance().assets.open(path.substring(ASSETS.length))
        // Only a leading slash reaches the disk; any other name is looked up in the assets.
        path.startsWith("/") -> FileInputStream(path)
        else -> App.getInstance().assets.open(path)
    }

    override fun toString(): String = path

    companion object {
        private const val ASSETS = "assets://"
    }
}
