/*
 * Reads a whole resource into memory and returns a reader over its FlatBuffers root table, picking
 * the reader class by the type string. The result is set before done() is called, so it is in
 * place when the task finishes.
 */
package fb

import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import resource.ResourceLocator
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads a FlatBuffers file; on success result is its root table: an FbDisplayObject or an
 * MpFbTextureAtlas, by type.
 */
class FbDobTreeTask(private val locator: ResourceLocator, private val type: String) : Task() {
    var result: Any? = null
        private set

    init {
        name = "FbDobTreeTask, $locator"
    }

    override fun doStart() {
        val bytes = try {
            locator.open().use { it.readBytes() }
        } catch (e: IOException) {
            // On a read failure the task ends in error, and result stays null.
            errorFinish(RsError("error", "File load error", "path=$locator, $e"))
            return
        }
        // FlatBuffers data is little-endian, so the byte order must be set before any table reads
        // from the buffer.
        val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        result = when (type) {
            "FbDisplayObject" -> FbDisplayObject.getRoot(bb)
            "FbTextureAtlas" -> MpFbTextureAtlas.getRoot(bb)
            else -> throw IllegalArgumentException("Unknown type $type")
        }
        done()
    }
}
