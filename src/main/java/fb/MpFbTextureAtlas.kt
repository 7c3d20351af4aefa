package fb

import java.nio.ByteBuffer

/** The region table of a texture atlas (table FbTextureAtlas). */
class MpFbTextureAtlas(bb: ByteBuffer, pos: Int) : FbTable(bb, pos) {
    /**
     * 0 when the atlas has no region vector.
     */
    fun regionCount(): Int = vectorLength(0)

    /**
     * Throws IndexOutOfBoundsException unless i is in 0 until regionCount().
     */
    fun region(i: Int): Region = Region(buffer, vectorTable(0, i))

    /** A named region (table FbAtlasRegion); its numbers are text, offsets may be absent. */
    class Region(bb: ByteBuffer, pos: Int) : FbTable(bb, pos) {
        // An absent name reads as an empty string, never null.
        fun name(): String = string(0) ?: ""
        fun x(): String? = string(1)
        fun y(): String? = string(2)
        fun width(): String? = string(3)
        fun height(): String? = string(4)
        fun offsetX(): String? = string(5)
        fun offsetY(): String? = string(6)
    }

    companion object {
        fun getRoot(bb: ByteBuffer): MpFbTextureAtlas = MpFbTextureAtlas(bb, rootPosition(bb))
    }
}
