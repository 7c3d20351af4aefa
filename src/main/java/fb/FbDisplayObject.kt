package fb

import java.nio.ByteBuffer

/**
 * A node of a sprite tree (table FbDisplayObject). Numbers and flags are kept as text and are null
 * when absent.
 */
class FbDisplayObject(bb: ByteBuffer, pos: Int) : FbTable(bb, pos) {
    /**
     * Fields 0 to 11 are read by their index in the FbDisplayObject schema.
     */
    val name: String? get() = string(0)

    /** "image", "movieClip", or null for a container. */
    val type: String? get() = string(1)
    /**
     * Fields 2 to 7 hold numbers as text; an absent one is null, never 0.
     */
    val x: String? get() = string(2)
    val y: String? get() = string(3)
    val pivotX: String? get() = string(4)
    val pivotY: String? get() = string(5)
    val alpha: String? get() = string(6)
    val rotation: String? get() = string(7)

    /** "true" or "false" for a node built by its name; null for a plain child. */
    val cacheFlag: String? get() = string(8)

    /** The image's region, or null. */
    val region: FbRegion? get() = table(9).let { if (it != 0) FbRegion(buffer, it) else null }

    /** The movie clip's frames. */
    val regionCount: Int get() = vectorLength(10)

    /**
     * Throws IndexOutOfBoundsException unless i is in 0 until regionCount.
     */
    fun getRegionAt(i: Int): FbRegion = FbRegion(buffer, vectorTable(10, i))

    val childCount: Int get() = vectorLength(11)

    /**
     * Throws unless i is in 0 until childCount; the child reader shares this node's buffer.
     */
    fun getChild(i: Int): FbDisplayObject = FbDisplayObject(buffer, vectorTable(11, i))

    companion object {
        // The root offset is read at bb's current position.
        fun getRoot(bb: ByteBuffer): FbDisplayObject = FbDisplayObject(bb, rootPosition(bb))
    }
}
