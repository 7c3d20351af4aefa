package yo.lib.mp.gl.landscape.actor

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * An actor in a landscape: its depth sets zScale (focal length / worldZ, 1 at the focal length)
 * and, with z order update on, its place among sibling actors, the farther drawn first. While on
 * a stage it ticks, running its script, on the renderer's frame clock.
 */
open class LandscapeActor(val view: LandscapeView, content: DisplayObject) : Actor(content) {
    private var zOrderUpdateEnabled = false
    /**
     * The frame clock's delta is read as a Long.
     */
    private val tickListener = EventListener<EventBase> { tick((it as DeltaEvent).delta as Long) }

    override fun doStageAdded() {
        super.doStageAdded()
        // Added here and removed before the stage is left, so no tick comes after removal.
        requireStage().renderer.frameClock.tickEvent.add(tickListener)
    }

    override fun doStageRemoved() {
        requireStage().renderer.frameClock.tickEvent.remove(tickListener)
        super.doStageRemoved()
    }

    fun setZOrderUpdateEnabled(value: Boolean) {
        zOrderUpdateEnabled = value
        updateZOrder()
    }

    override fun updatePosition() {
        super.updatePosition()
        // Skipped at zero or below, keeping the last zScale; a focal length of 500 and worldZ 1000
        // give 0.5.
        if (worldZ > 0f) zScale = view.getFocalLength() / worldZ
        updateZOrder()
    }

    private fun updateZOrder() {
        if (!zOrderUpdateEnabled) return
        val parent = parent ?: return
        val siblings = parent.children
        var index = -1
        for (i in siblings.indices) {
            val other = siblings[i]
            // Only other actors with z order update on count; plain children keep their places.
            if (other === this || other !is LandscapeActor || !other.zOrderUpdateEnabled) continue
            // The first ordered actor nearer than this one; this actor moves in front of it.
            if (other.worldZ < worldZ) {
                index = i
                break
            }
        }
        val current = siblings.indexOf(this)
        if (index == -1) {
            // Nearer than no other actor: after the last actor ordered by depth
            var last = -1
            for (i in siblings.indices) {
                val other = siblings[i]
                if (other !== this && other is LandscapeActor && other.zOrderUpdateEnabled) last = i
            }
            // No ordered actor, or already after the last one: stays where it is.
            if (last == -1 || current > last) return
            index = last + 1
        }
        // Already just before the target: no move.
        if (index == current || index == current + 1) return
        // Moving toward the end, this actor leaves a gap before the target, hence index - 1.
        parent.addChildAt(this, if (current < index) index - 1 else index)
    }
}
