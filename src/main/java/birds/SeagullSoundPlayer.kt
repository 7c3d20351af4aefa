/*
 * Schedules and plays bird calls for one bird at random intervals. start() chooses a delay range
 * by species and arms the countdown. Each update() subtracts scaled elapsed time, and at zero
 * playRandomSound() picks a clip, derives volume from depth and pan from horizontal position, then
 * re-arms the timer. Until start() runs, the NaN countdown keeps update() idle.
 */
package birds

import core.Clock
import core.Interval
import random.RandomPicker
import random.RandomUtils

class SeagullSoundPlayer(private val bird: Bird) {
    /**
     * NaN marks "not started"; update() returns early until start() sets a real delay.
     */
    private var timeToNextSound = Float.NaN
    private var delayRange = defaultDelayRange

    private fun playRandomSound() {
        var name: String
        var volume = 1f
        if (bird.species == "seagull") {
            name = sounds.pick()
        } else {
            name = "crow1"
            volume = 0.4f
        }
        val box = bird.getBox()
        val location = bird.getLocation()
        val birdSprite = bird.getSprite()
        val depth = box.depth
        val distanceToEar = location.z
        // Volume rises linearly with z over the box depth: at z = depth/2 with volume 1 this gives
        // 0.2 + 0.4 = 0.6.
        val effectiveVolume = volume * (0.2f + 0.8f * distanceToEar / depth)
        // pan goes from -1 at the left edge to 1 at the right edge
        var pan = birdSprite.getX() / box.getWidth() * 2f - 1f

        box.getSoundManager()?.playSound("yolib/$name", effectiveVolume, pan, 0)
        resetTimer()
    }

    private fun resetTimer() {
        // The random delay is truncated to a whole number through Long before being stored as
        // Float.
        timeToNextSound = RandomUtils.randomInRange(delayRange).toLong().toFloat()
    }

    fun start() {
        delayRange = defaultDelayRange
        if (bird.species == "seagull") {
            delayRange = seagullDelayRange
        }
        resetTimer()
    }

    fun stop() {}

    fun update(dt: Long) {
        if (timeToNextSound.isNaN()) return
        timeToNextSound -= dt / Clock.tickScale
        if (timeToNextSound <= 0) {
            playRandomSound()
        }
    }

    companion object {
        private val sounds = RandomPicker(
            Pair(1f, "seagull1.ogg"),
            Pair(1f, "seagull2.ogg"),
            Pair(6f, "seagull3.ogg"),
            Pair(1f, "seagull4.ogg"),
            Pair(6f, "seagull5.ogg"),
            Pair(6f, "seagull6.ogg"),
            Pair(1f, "seagull7.ogg"),
            Pair(1f, "seagull8.ogg")
        )
        /**
         * These bounds work out to 600000 and 48000, so seagulls call far more often than the
         * default.
         */
        private val defaultDelayRange = Interval(0f, 10f * 60f * 1000f)
        private val seagullDelayRange = Interval(0f, 0.8f * 60f * 1000f)
    }
}
