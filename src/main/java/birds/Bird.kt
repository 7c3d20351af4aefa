package birds

import random.RandomSource
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.parts.BirdsPart

/**
 * A bird crossing its box from one side to the other: [getLocation] is its place, x across the
 * box, y the height above the flight line, z its nearness (0 far to the box's depth near), which
 * also sets its size and speed. Seagulls and crows call as they fly.
 */
class Bird(private val box: BirdsPart, val species: String, private val sprite: DisplayObject) {
    private val location = Vec3()
    private val velocity = Vec3()
    private val soundPlayer = SeagullSoundPlayer(this)

    init {
        val fromLeft = RandomSource.nextFloat() < 0.5f
        // z runs from 20% to 100% of the depth.
        location.z = box.depth * (0.2f + 0.8f * RandomSource.nextFloat())
        location.y = MAX_RISE * RandomSource.nextFloat()
        // This reads z, so it must come after it. Scale runs from 0.52 to 1, since 0.4 + 0.6 × 0.2
        // = 0.52.
        val scale = getScale()
        // Starts MARGIN outside the side it enters from.
        location.x = if (fromLeft) -MARGIN else box.getWidth() + MARGIN
        velocity.x = (if (fromLeft) 1f else -1f) * SPEED * scale
        // A slight drift up or down of at most 6 px/s.
        velocity.y = (RandomSource.nextFloat() - 0.5f) * SPEED * 0.1f
        // The art faces left.
        sprite.setScaleX(if (fromLeft) -scale else scale)
        sprite.setScaleY(scale)
        place()
    }

    fun getBox(): BirdsPart = box

    fun getLocation(): Vec3 = location

    fun getSprite(): DisplayObject = sprite

    fun start() {
        soundPlayer.start()
    }

    fun stop() {
        soundPlayer.stop()
    }

    fun tick(dt: Long) {
        val step = velocity.copy()
        // Scaled on a copy so velocity stays per second. A 16 ms tick at scale 1 moves 1.92 px.
        step.scale(dt / 1000f)
        location.add(step)
        place()
        soundPlayer.update(dt)
    }

    /** True once the bird has left the box. */
    fun isGone(): Boolean = location.x < -MARGIN * 2 || location.x > box.getWidth() + MARGIN * 2

    fun dispose() {
        soundPlayer.stop()
        sprite.dispose()
    }

    private fun getScale(): Float = 0.4f + 0.6f * location.z / box.depth

    private fun place() {
        sprite.setX(location.x)
        // y is height above the flight line, so it is subtracted.
        sprite.setY(box.getFlightY() - location.y)
    }

    companion object {
        /** Pixels per second of the nearest birds. */
        private const val SPEED = 120f
        private const val MARGIN = 60f
        private const val MAX_RISE = 40f
    }
}
