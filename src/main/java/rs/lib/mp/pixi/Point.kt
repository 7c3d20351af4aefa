/*
 * A mutable 2D float point that can copy another point in place.
 */
package rs.lib.mp.pixi

open class Point(@JvmField var x: Float = 0f, @JvmField var y: Float = 0f) {
    fun copyFrom(ob: Point) {
        x = ob.x
        y = ob.y
    }
}
