package fb

import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Base of the hand-written FlatBuffers table readers (schema: src/main/fbs). A field is named by
 * its index in its table's schema.
 */
abstract class FbTable(bb: ByteBuffer, pos: Int) : Table() {
    init {
        // Readers of one tree share the buffer; each keeps its own table position.
        __reset(pos, bb)
    }

    /**
     * Vtable entries 0 and 1 hold sizes, so field n sits at 4 + 2n, e.g. field 3 at 10; 0 means
     * absent.
     */
    private fun offsetOf(field: Int): Int = __offset(4 + 2 * field)

    protected fun string(field: Int): String? {
        val o = offsetOf(field)
        // Field offsets are relative to the table, hence + bb_pos.
        return if (o != 0) __string(o + bb_pos) else null
    }

    protected fun int(field: Int): Int {
        val o = offsetOf(field)
        return if (o != 0) bb.getInt(o + bb_pos) else 0
    }

    /** Position of a table field's table, or 0 when the field is absent. */
    protected fun table(field: Int): Int {
        val o = offsetOf(field)
        return if (o != 0) __indirect(o + bb_pos) else 0
    }

    protected fun vectorLength(field: Int): Int {
        val o = offsetOf(field)
        // __vector_len adds bb_pos itself, so o goes in unchanged.
        return if (o != 0) __vector_len(o) else 0
    }

    /** Position of the table at index i of a vector-of-tables field. */
    protected fun vectorTable(field: Int, i: Int): Int {
        val o = offsetOf(field)
        // An absent vector has no elements, so any index throws.
        if (o == 0 || i < 0 || i >= __vector_len(o)) throw IndexOutOfBoundsException("field=$field, index=$i")
        // Each element is a 4-byte offset to its table.
        return __indirect(__vector(o) + i * 4)
    }

    /**
     * Lets subclasses build child readers on the same buffer.
     */
    protected val buffer: ByteBuffer
        get() = bb

    companion object {
        /** Position of the root table of a FlatBuffers buffer. */
        fun rootPosition(bb: ByteBuffer): Int = bb.getInt(bb.position()) + bb.position()
    }
}
