/*
 * Flies a plane across the view along a runway and then climbs away, as a two-state machine.
 * doStart places the plane off-screen and starts a looping jet sound. In the "running" state, each
 * tick moves the plane horizontally. Once it passes takeoffX it switches to "flying", tilting 0.2°
 * per tick until it is takeoffDistance past the far edge, and then it finishes. Speed grows inside
 * [leftBound, rightBound], and the sound's pan and volume follow the plane's position.
 */
package plane

import random.RandomUtils
import sound.Sound
import sound.SoundService
import settings.GlobalSettings
import rs.lib.mp.event.EventBase
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class TakeoffScript(plane: PlanePart) : PlaneScript(plane) {
    /**
     * The view width is read once at construction and does not follow later resizes.
     */
    private val viewWidth: Float = plane.view.getVisibleWidth().toFloat()
    private var sound: Sound? = null
    private var state = "running"

    // distance beyond the view edge over which the plane flies away
    private var takeoffDistance = 0f
    private var angle = 0f

    // after this X plane is considered as airborne
    private var takeoffX = Float.NaN

    // left bound of takeoff section
    private var leftBound = 0f

    // right bound of takeoff section
    private var rightBound = 100f

    private var sideLimit = 100f

    override fun onTick(event: EventBase) {
        val vectorScale = plane.vectorScale
        val actor = this.actor
        val time = System.currentTimeMillis()
        // Elapsed milliseconds since the last tick, divided by timeFactor. doStart and doPlay
        // reset lastTime, so time spent paused does not become one large step.
        val dt = (time - lastTime) / GlobalSettings.timeFactor
        lastTime = time

        var planeWorldX = 0f
        // distance from the view center
        var airBaseX = actor.getWorldX() - viewWidth / 2
        if (actor.vx < 0) {
            // mirror for left-bound plane
            airBaseX *= -1.0f
        }
        val distanceFromRunway = abs(airBaseX)
        val screenX = viewWidth / 2
        var dy = 0f
        var dx = 0f
        if ("running" == state) {
            // plane speed in pixels per tick, takeoff stage
            val v = actor.vx * dt / 1000
            dx = v
            // takeoffX defaults to a random value in [-700, -300], so by default the plane lifts
            // off before reaching the view centre.
            if (airBaseX > takeoffX) {
                state = "flying"
            }
        } else if ("flying" == state) {
            // in-the-air section
            if (airBaseX > screenX + takeoffDistance) {
                finish()
                return
            }
            val angleSpeed = (PI / 180 * 0.2).toFloat()
            angle += if (actor.vx > 0) -angleSpeed else angleSpeed
            actor.setRotation(angle)
            val v = (actor.vx * dt / 1000).toDouble()
            // Splits this tick's travel along the current angle, so rotation bends the path upward
            // as angle grows.
            dx = (v * cos(angle.toDouble())).toFloat()
            dy = (v * sin(angle.toDouble())).toFloat()

            // change vertical speed while climbing
            actor.vy += -300f * dt / 1000 * vectorScale
        } else {
            throw IllegalStateException("Unexpected state=$state")
        }
        planeWorldX = actor.getWorldX()
        planeWorldX += dx
        actor.setWorldX( planeWorldX)
        actor.setWorldY(actor.getWorldY() + dy)
        if (planeWorldX > leftBound && planeWorldX < rightBound) {
            // in section of takeoff
            var v = dt * 45.9375f / 1000 * vectorScale
            if (actor.vx < 0) {
                // keep acceleration along the direction of motion
                v *= -1.0f
            }
            actor.vx += v
        }
        sound?.let {
            // Maps worldX 0 to pan -1 and worldX viewWidth to pan 1.
            val pan = (actor.getWorldX() / viewWidth) * 2 - 1
            val disappearVolume = if (distanceFromRunway > screenX) {
                // Falls linearly from 1 at the view edge to 0 at takeoffDistance beyond it.
                // Halfway out gives 0.5, which becomes a volume of 0.2 after the 0.4 factor.
                1 - (distanceFromRunway - screenX) / takeoffDistance
            } else {
                1f
            }
            val volume = disappearVolume * 0.4f
            it.setPan(pan)
            it.setVolume(volume)
        }
    }

    fun setSideLimit(sideLimit: Float) {
        this.sideLimit = sideLimit
    }

    fun setTakeoffX(takeoffX: Float) {
        this.takeoffX = takeoffX
    }

    fun setLeft(left: Float) {
        leftBound = left
    }

    fun setRight(right: Float) {
        rightBound = right
    }

    override fun doFinish() {
        sound?.stop()
        sound = null
    }

    override fun doPlay(play: Boolean) {
        super.doPlay(play)
        if (play) {
            lastTime = System.currentTimeMillis()
        }
        sound?.setPaused(!play)
    }

    override fun doStart() {
        lastTime = System.currentTimeMillis()
        // NaN marks that setTakeoffX was never called, so a random point is chosen.
        if (takeoffX.isNaN()) {
            takeoffX = RandomUtils.randomBetween(-700f, -300f)
        }
        // calc takeoff distance once
        val velocity = abs(actor.vx)
        // takeoffDistance is three seconds of travel at the start speed. For example, vx = 200
        // px/s gives 600 px.
        val dt = 3000f
        takeoffDistance = dt * velocity / 1000
        // place the plane outside the view
        actor.setWorldX(if (actor.vx > 0) -takeoffDistance else viewWidth + takeoffDistance)
        // The sound starts paused if the script is not playing. doPlay later unpauses it, and
        // doFinish stops it.
        sound = SoundService.load(plane.soundManager, "yolib/jet1_loop.ogg").apply {
            setPaused(!this@TakeoffScript.isPlay())
            play()
        }
    }
}
