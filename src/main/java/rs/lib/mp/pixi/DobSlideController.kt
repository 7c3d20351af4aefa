/*
 * Slides a display object between its current position and a spot just past whichever edge of box
 * it sits closest to, using a 450 ms tween. box must be set before slideIntoView is called. mode
 * picks whether the object slides in from that edge, or slides out and is then hidden.
 * finishedEvent fires when the slide ends, or straight away when the object has no stage.
 */
package rs.lib.mp.pixi

import animation.Animation
import animation.AnimationListener
import animation.Tween
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.display.Box
import tweens.TweenFactory

class DobSlideController (private val dob: DisplayObject) {
    lateinit var box: Box
    private var tween: Tween? = null
    var isAnimating = false
        private set
    val finishedEvent = EventDispatcher<Any>()
    private val slideEvent = SlideEvent()
    // 1 - slide in from the nearest edge
    // 2 - slide out to the nearest edge and hide
    var mode: Int = 1


    fun dispose() {
        tween?.stop()
        tween?.dispose()
        tween = null
    }

    fun slideIntoView() {
        val current = this.tween
        if (current != null && current.isPlaying) {
            current.stop()
        }
        // With no stage nothing is animated, but listeners still receive finishedEvent, and
        // isAnimating is left as it was.
        if (dob.stage == null) {
            finishedEvent.dispatch(slideEvent)
            return
        }
        isAnimating = true
        // Picks the edge with the smallest gap, and a tie keeps the earlier side in left, right,
        // top, bottom order. E.g. box 800x600 with the object at 100,50, sized 200x100: the gaps
        // are 100, 500, 50 and 450, so side 3 (top) wins and targetY is -150.
        var minDist = dob.x
        var targetX = 0f - (dob.x + LayoutUtils.getWidth(dob))
        var targetY = 0.0f
        var dist = box.width - (dob.x + LayoutUtils.getWidth(dob))
        var side = 1
        if (dist < minDist) {
            minDist = dist
            side = 2
            targetX = box.width
        }
        dist = dob.y
        if (dist < minDist) {
            minDist = dist
            side = 3
            targetY = (-(dob.y + LayoutUtils.getHeight(dob)))
        }
        dist = box.height - (dob.y + LayoutUtils.getHeight(dob))
        if (dist < minDist) {
            side = 4
            targetY = box.height
        }
        val isHorizontal = side == 1 || side == 2
        // In mode 1 the object jumps to the off-edge spot and the tween aims at its old position.
        // In mode 2 it stays put and tweens toward the off-edge spot.
        if (mode == 1) {
            if (isHorizontal) {
                val startX = dob.x
                dob.x = targetX
                targetX = startX
            } else {
                val startY = dob.y
                dob.y = targetY
                targetY = startY
            }
        }
        tween?.stop()
        val newTween = if (isHorizontal)
            TweenFactory.createHorizontalSlide(dob)
        else {
            // From here on, targetX holds the value for whichever axis the tween drives.
            targetX = targetY
            TweenFactory.createVerticalSlide(dob)
        }
        tween = newTween

        newTween.duration = 450L
        newTween.addListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                isAnimating = false
                finishedEvent.dispatch(slideEvent)
                if (mode == 2) {
                    dob.visible = false
                }
            }
        })
        dob.visible = true
        newTween.target = targetX
        newTween.play()
    }

    inner class SlideEvent() : EventBase("DobSlideController") {

    }
}
