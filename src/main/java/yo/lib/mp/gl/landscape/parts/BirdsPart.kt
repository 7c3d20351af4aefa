package yo.lib.mp.gl.landscape.parts

import birds.Bird
import core.Log
import random.RandomSource
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import time.Timer
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Birds of [birdType] crossing the view now and then while the landscape plays, flying
 * [setVectorHeight] vector pixels above the horizon, behind the part [groundPath]. Their art is
 * the sprite tree symbol named by the bird type. [depth] is the depth of the flight space, the
 * nearest birds flying at depth.
 */
class BirdsPart(val depth: Float, path: String, private val groundPath: String) : LandscapePart(path) {
    var birdType = "seagull"
    private var vectorHeight = 100f
    private val birds = ArrayList<Bird>()
    private val spawnTimer = Timer(FIRST_DELAY_MS)

    private val spawnListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            // With MAX_BIRDS already flying, no bird is added, but the timer is still given a new
            // delay.
            if (birds.size < MAX_BIRDS) spawnBird()
            // For nextFloat in 0..1 the next spawn comes 5 to 30 s later. The first delay is
            // FIRST_DELAY_MS, from the constructor.
            spawnTimer.setDelay((MIN_DELAY_MS + (MAX_DELAY_MS - MIN_DELAY_MS) * RandomSource.nextFloat()).toLong())
        }
    }

    private val tickListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            // Birds freeze while the landscape is paused.
            if (!isPlay) return
            val dt = (value as DeltaEvent).delta as Long
            // Loops over a copy because removeBird changes the list.
            for (bird in ArrayList(birds)) {
                bird.tick(dt)
                if (bird.isGone()) removeBird(bird)
            }
        }
    }

    fun setVectorHeight(value: Float) {
        vectorHeight = value
    }

    /** The width birds cross, the view's. */
    fun getWidth(): Float = view.getWidth()

    /** The height of the flight line in the container. */
    fun getFlightY(): Float = view.getHorizonLevel() - vectorHeight * vectorScale

    override fun doAttach() {
        spawnTimer.onTick.add(spawnListener)
        context.stage.ticker.tickEvent.add(tickListener)
        // Starts now only if already playing; otherwise doPlay starts the timer later.
        if (isPlay) spawnTimer.start()
    }

    override fun doDetach() {
        spawnTimer.stop()
        spawnTimer.onTick.remove(spawnListener)
        context.stage.ticker.tickEvent.remove(tickListener)
        // Detach disposes every bird, so a new attach starts with none.
        for (bird in ArrayList(birds)) removeBird(bird)
    }

    override fun doPlay(play: Boolean) {
        if (play) spawnTimer.start() else spawnTimer.stop()
        for (bird in birds) {
            if (play) bird.start() else bird.stop()
        }
    }

    private fun spawnBird() {
        // Without art nothing spawns and the failure is logged; the timer keeps running.
        val sprite = buildDobForKeyOrNull(birdType)
        if (sprite == null) {
            Log.info("BirdsPart, no art for birdType=$birdType")
            return
        }
        val container = container
        // Birds fly behind the ground.
        val ground = container.getChildByNameOrNull(groundPath)
        // Inserting at the ground's index puts the bird just under it. Without a ground child the
        // bird goes on top.
        val index = if (ground == null) container.children.size else container.children.indexOf(ground)
        container.addChildAt(sprite, index)
        val bird = Bird(this, birdType, sprite)
        birds.add(bird)
        setDistanceColorTransform(sprite, distance)
        bird.start()
    }

    private fun removeBird(bird: Bird) {
        birds.remove(bird)
        bird.dispose()
    }

    companion object {
        private const val MAX_BIRDS = 3
        private const val FIRST_DELAY_MS = 3000L
        private const val MIN_DELAY_MS = 5000f
        private const val MAX_DELAY_MS = 30000f
    }
}
