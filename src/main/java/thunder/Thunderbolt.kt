package thunder

/**
 * One lightning bolt: [x] is its place across the sky, from -1 (left edge) to 1 (right edge).
 */
class Thunderbolt(private val uin: String, val x: Float) {
    fun getUin(): String = uin

    override fun toString(): String = "Thunderbolt(uin=$uin, x=$x)"
}
