package rs.lib.mp.spine

import org.json.JSONException
import resource.PathLocator
import rs.lib.mp.RsError
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task
import spine.SkeletonData
import spine.SpineObject
import java.io.IOException

/**
 * Loads the Spine skeleton "<path>.json" from the app's assets into a SpineObject for the
 * renderer's stage; a renderer already disposed cancels the load.
 */
class SpineLoadTask(private val renderer: MpPixiRenderer, private val path: String) : Task() {
    private var spineObject: SpineObject? = null

    init {
        name = "SpineLoadTask, path=$path"
    }

    /** The loaded object, or null until the load succeeded. */
    fun getSpineObject(): SpineObject? = spineObject

    override fun doStart() {
        // A disposed renderer cancels the load, so the task ends with no error.
        if (renderer.threadController.isDisposed()) {
            cancel()
            return
        }
        val data = try {
            // use closes the stream even when reading throws; the bytes are decoded as UTF-8.
            val json = PathLocator("$path.json").open().use { it.readBytes().toString(Charsets.UTF_8) }
            SkeletonData.parse(json)
        } catch (e: IOException) {
            errorFinish(RsError("error", "Spine load error", "path=$path, $e"))
            return
        } catch (e: JSONException) {
            // Invalid JSON fails the same way as an unreadable file.
            errorFinish(RsError("error", "Spine load error", "path=$path, $e"))
            return
        }
        // Set before done so finish listeners can read it.
        spineObject = SpineObject(data)
        done()
    }
}
