/*
 * Sets the balloon group's x and moves it behind the ground sibling when attached, bobbing it
 * about its attached y on stage ticks. Paused time does not advance the bob phase, and lighting
 * follows context light changes.
 */
package balloons

import landscapecontext.ContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import yo.lib.mp.gl.landscape.core.LandscapePart
import kotlin.math.PI
import kotlin.math.sin

/**
 * Hot-air balloons hanging over the landscape at x [setVectorX] (view pixels), behind the part
 * [groundPath]. While playing they bob up and down; they are lit by their distance.
 */
class BalloonsPart(path: String, private val groundPath: String) : LandscapePart(path) {
    /**
     * NaN means no x was given yet, so attaching keeps the object's own x.
     */
    private var vectorX = Float.NaN
    private var baseY = 0f
    private var phaseMs = 0L

    private val tickListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            if (!isPlay) return
            // The phase only grows while playing, so a pause freezes the bob in place.
            phaseMs += (value as DeltaEvent).delta as Long
            bob()
        }
    }

    fun setVectorX(value: Float) {
        vectorX = value
        dob?.x = value
    }

    override fun doAttach() {
        val dob = dob ?: return
        if (!vectorX.isNaN()) dob.x = vectorX
        // The bob swings around this attached y, and detaching restores it.
        baseY = dob.y
        // Balloons fly behind the ground.
        val parent = dob.parent
        val ground = parent?.getChildByNameOrNull(groundPath)
        // Only acts when the ground is drawn earlier. For example, ground at 2 and balloons at 5
        // puts the balloons at 2, behind it.
        if (parent != null && ground != null && parent.children.indexOf(ground) < parent.children.indexOf(dob)) {
            parent.addChildAt(dob, parent.children.indexOf(ground))
        }
        context.stage.ticker.tickEvent.add(tickListener)
        updateLight()
    }

    override fun doDetach() {
        context.stage.ticker.tickEvent.remove(tickListener)
        dob?.y = baseY
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light) updateLight()
    }

    private fun bob() {
        val dob = dob ?: return
        // The period is 8000 ms. At a phase of 2000 ms, sin is 1, so y is baseY plus 6 times
        // vectorScale.
        dob.y = baseY + BOB_AMPLITUDE * vectorScale * sin(2 * PI * phaseMs / BOB_PERIOD_MS).toFloat()
    }

    private fun updateLight() {
        val dob = dob ?: return
        setDistanceColorTransform(dob, distance)
    }

    companion object {
        private const val BOB_AMPLITUDE = 6f
        private const val BOB_PERIOD_MS = 8000.0
    }
}
