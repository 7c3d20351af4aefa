package yo.lib.mp.model.appdata

/**
 * The server of the app's downloadable data. Its root URL is a setting; runs and tests point it at
 * the local file server on 127.0.0.1.
 */
object AppdataServer {
    /** The root URL, without a trailing slash. */
    @JvmStatic
    var rootUrl = "http://127.0.0.1:8080"

    /** The folder of the landscapes' files. */
    @JvmStatic
    val LANDSCAPE_ROOT_URL: String
        get() = "$rootUrl/landscape"

    /**
     * A landscape resource's path relative to the landscape folder, as the file-usage marks keep it:
     * "town/summer" stays, "/town/summer" gives "town/summer".
     */
    @JvmStatic
    fun buildRelativePathForLandscapeResource(path: String): String = path.trimStart('/')

    /**
     * The server folder of a native landscape, the last part of its id: "town" and
     * "landscape/town" give "town".
     */
    @JvmStatic
    fun resolveNativeLandscapePath(landscapeId: String): String = landscapeId.substringAfterLast('/')
}
