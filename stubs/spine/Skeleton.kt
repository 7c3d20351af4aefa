// Stand-in for the Spine runtime's Skeleton, which cannot be had here: it keeps its scale.
package spine

class Skeleton {
    private var scaleX = 1f

    fun getScaleX(): Float = scaleX

    fun setScaleX(value: Float) {
        scaleX = value
    }
}
