package fb

import java.nio.ByteBuffer

/** A region of the sprite-tree texture, in pixels (table FbRegion). */
class FbRegion(bb: ByteBuffer, pos: Int) : FbTable(bb, pos) {
    /**
     * An absent field reads 0.
     */
    val x: Int get() = int(0)
    val y: Int get() = int(1)
    val width: Int get() = int(2)
    val height: Int get() = int(3)
}
