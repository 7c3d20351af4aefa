package evtalor

import random.RandomSource
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.MovieClipVectorSource
import rs.lib.mp.pixi.AnimatedTextureSprite
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView
import kotlin.math.abs

/**
 * A horse or cow walking once across its area of the [host], in the host's container; past the
 * far end it leaves the host. It walks only while the landscape plays.
 */
class WalkingHorsePart(
    private val host: EvtaLorPart,
    val area: HorseArea,
    role: Int,
    frames: Array<MovieClipVectorSource.Clip>,
    path: String,
) : LandscapePart(path) {
    /** The walking animal; [role] 0 is a horse, 1 a cow. */
    class Actor(view: LandscapeView, content: AnimatedTextureSprite, val role: Int) : LandscapeActor(view, content)

    /**
     * The first clip's frames; an empty frames array throws here.
     */
    private val sprite = AnimatedTextureSprite(frames[0].subTextures)
    val actor = Actor(host.view, sprite, role)
    private var horseName: String? = null
    private var walking = false
    private var frameTimeMs = 0L

    private val tickListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            // Steps only while walking and playing; a paused walk keeps its place and frame.
            if (walking && isPlay) step((value as DeltaEvent).delta as Long)
        }
    }

    init {
        // Retains the role's shared source; skipped when the host has none.
        host.getHorseSource(role)?.retain()
        actor.name = path
        actor.setZOrderUpdateEnabled(true)
    }

    fun getHorseName(): String? = horseName

    fun setHorseName(value: String) {
        horseName = value
    }

    /** Tints the coat. */
    fun setColor(color: Int) {
        sprite.color = color
    }

    fun setHorseScale(value: Float) {
        sprite.setScaleY(value)
        // Keeps the facing: a mirrored sprite stays mirrored at the new size.
        sprite.setScaleX(if (sprite.scaleX < 0) -value else value)
    }

    /** Puts the animal at a random end of its area, facing the other end, standing. */
    fun reset() {
        // Standing until walk(); ticks don't move it.
        walking = false
        val vectorScale = host.vectorScale
        val fromLeft = RandomSource.nextFloat() < 0.5f
        actor.worldZ = host.distance
        // The area is in vector pixels; the actor is in view pixels.
        actor.worldX = (if (fromLeft) area.left else area.right) * vectorScale
        // Toward the other end, 40 px/s at vectorScale 1.
        actor.vx = (if (fromLeft) 1f else -1f) * SPEED * vectorScale
        actor.tick(0)
        sprite.gotoFrame(0)
    }

    fun walk() {
        walking = true
    }

    fun start() {
        reset()
        walk()
    }

    override fun doAttach() {
        container.addChild(actor)
        context.stage.ticker.tickEvent.add(tickListener)
    }

    override fun doDetach() {
        context.stage.ticker.tickEvent.remove(tickListener)
        // Removed from whatever parent it has, even if that is not container.
        actor.parent?.removeChild(actor)
    }

    override fun doDispose() {
        // Each dispose lowers the area's count by one.
        area.onHorseRemoved()
        actor.dispose()
    }

    private fun step(dt: Long) {
        // vx is per second and dt is in ms: at vx 40, a 25 ms tick moves 1.
        actor.worldX = actor.worldX + actor.vx * dt / 1000f
        frameTimeMs += dt
        // 50 ms per frame: 1000 ms of walking asks for frame 20.
        sprite.gotoFrame((frameTimeMs / FRAME_MS).toInt())
        val vectorScale = host.vectorScale
        // The end it walks toward, in view pixels.
        val end = if (actor.vx > 0) area.right * vectorScale else area.left * vectorScale
        // Past the end of the walk by the animal's width
        if ((actor.vx > 0 && actor.worldX > end + abs(sprite.width * sprite.scaleX)) ||
            (actor.vx < 0 && actor.worldX < end - abs(sprite.width * sprite.scaleX))) {
            // The host takes the part out once the animal is fully past the end.
            host.removeHorsePart(this)
        }
    }

    companion object {
        /** Vector pixels per second. */
        private const val SPEED = 40f
        private const val FRAME_MS = 50L
    }
}
