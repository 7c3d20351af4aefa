package thunder

/**
 * One lightning strike; x runs from -1 (left edge of the sky) to 1 (right edge).
 */
class Thunderbolt(val x: Float) {
    private val uin = "bolt" + nextUin++

    fun getUin(): String = uin

    override fun toString(): String = uin

    companion object {
        /**
         * Shared counter: bolts are named bolt1, bolt2 and so on, in creation order.
         */
        private var nextUin = 1
    }
}
