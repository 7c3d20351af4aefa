package tweens

import animation.Tween
import rs.lib.mp.pixi.DisplayObject

/**
 * Makes the tweens the UI uses: a plain move of y, and eased horizontal and vertical slides.
 */
object TweenFactory {
    /**
     * create and createVerticalSlide differ only in the last argument.
     */
    fun create(dob: DisplayObject): Tween = Tween(dob, true, false)

    fun createHorizontalSlide(dob: DisplayObject): Tween = Tween(dob, false, true)

    fun createVerticalSlide(dob: DisplayObject): Tween = Tween(dob, true, true)
}
