package animation

/**
 * Told when an animation has run to its end.
 */
interface AnimationListener {
    /**
     * Called after the update at progress 1 and after stop, so it may play the animation again.
     */
    fun onAnimationEnd(animation: Animation)
}
