package rs.lib.mp.file

import platform.App

/** The app's own folders on the device. */
object FileSystem {
    /** The folder of the app's kept files. */
    fun getRootPath(): String = App.getInstance().filesDir.path

    /** The folder of the app's cache files, which the system may clear; null when there is none. */
    fun getCachePath(): String? = App.getInstance().cacheDir?.path
}
