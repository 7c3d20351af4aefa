/*
 * Adds two actors to this part once it is attached: a yellow circle at fixed world coordinates,
 * and a Spine character that loads asynchronously and then paces between two limits. The character
 * is created only if its load task succeeds, and is then handed to OldManScript, which drives it
 * from doTick. The script keeps a state number and the current animation track. While walking,
 * worldX advances by vx each tick; reaching a limit starts a pause animation, and when that
 * animation finishes the character walks again.
 */
package app.landscape.town

import kotlin.math.PI
import kotlin.math.abs
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.CircleSprite
import rs.lib.mp.spine.SpineLoadTask
import spine.SpineObject
import spine.SpineTrack
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView

class BallPart(path: String) : LandscapePart(path) {

    lateinit var ball: LandscapeActor

    override fun doAfterAttach() {
        super.doAfterAttach()
        val ballSprite = CircleSprite()
        ballSprite.setColor(0xffff00)
        this.ball = LandscapeActor(this.view, ballSprite)
        ball.name = "ball"
        ball.setZOrderUpdateEnabled(true)
        this.container.addChild(ball)

        ballSprite.setRadius(20f)
        ball.worldZ = 300f
        // The x position is given in vector units and multiplied by the vector scale, so it
        // follows the view's scaling.
        ball.worldX = 480 * getVectorScale()
        ball.worldY = -0f

        val task = SpineLoadTask(this.renderer, "landscape/town/man")
        // This runs when loading ends; a failed load returns early and leaves the scene with the
        // ball only.
        task.onFinishSignal.add {
            if (!task.isSuccess()) return@add
            val spine = checkNotNull(task.getSpineObject())
            val man = LandscapeActor(view, spine)
            man.name = "oldman"
            man.setZOrderUpdateEnabled(true)
            man.setY(930f)
            man.setScale(0.6f)
            man.worldZ = 400f
            man.worldX = this.view.getWorldWidth() * 0.5f
            man.runScript(OldManScript(man, this.view))
            container.addChild(man)
            // The Spine playback rate is set to a tenth of normal speed.
            spine.setTimeScale(0.1f)
        }
        task.start()
    }

    /**
     * State 1 moves the actor each tick, while states 2 and 3 only wait for animTrack to finish.
     */
    class OldManScript(actor: LandscapeActor, view: LandscapeView) : ActorScript(actor) {
        // 1: walking, 2 and 3: pausing at the right and left limit
        private var state = 1
        private var viewWidth: Float = 0f
        private val leftLimit: Float
        private val rightLimit: Float
        private lateinit var animTrack: SpineTrack

        init {
            this.viewWidth = view.getWorldWidth()
            // The limits are fractions of the world width; a width of 1000 gives 380 and 560.
            leftLimit = this.viewWidth * 0.38f
            rightLimit = this.viewWidth * 0.56f
        }

        private fun playState(value: Int) {
            val spine = this.actor.content as SpineObject
            val prevValue = this.state
            state = value
            if (value == 1) {
                animTrack = spine.setAnimation(0, "animation", true, false)
                animTrack.setStartTime(14.566667f)
                animTrack.setEndTime(15.9f)
                // A half-second blend is used only when walking resumes after the right-limit
                // pause.
                animTrack.setMixDuration(if (prevValue == 2) 0.5f else 0f)
                spine.setPlaying(true)

                // The actor walks toward the farther limit. At worldX 500 with limits 380 and 560,
                // the distance to the right is 60 and to the left is 120, so vx becomes negative
                // and it walks left. The speed is 0.02 world units per millisecond, scaled by
                // zScale.
                if (abs(this.actor.worldX - this.rightLimit) > abs(this.actor.worldX - this.leftLimit)) {
                    this.actor.vx = this.actor.zScale * 0.02f
                } else {
                    this.actor.vx = this.actor.zScale * -0.02f
                }
            } else if (value == 2) {
                animTrack = spine.setAnimation(0, "animation", false, false)
                animTrack.setStartTime(7.366667f)
                animTrack.setEndTime(13.333333f)
                animTrack.setMixDuration(0f)
                spine.setPlaying(true)
                // The skeleton faces a fixed direction while paused; walking sets its scaleX again
                // every tick.
                spine.getSkeleton().setScaleX(1f)
                this.actor.vx = 0f
            } else if (value == 3) {
                animTrack = spine.setAnimation(0, "animation", false, false)
                animTrack.setStartTime(30.1f)
                animTrack.setEndTime(38f)
                // This second call replaces animTrack with the 0.033–4.53 s segment, set to hold
                // the previous pose, so doTick checks only this segment for the end of the pause.
                animTrack = spine.setAnimation(0, "animation", false, true)
                animTrack.setStartTime(0.033333335f)
                animTrack.setEndTime(4.5333333f)
                animTrack.setHoldPrevious(true)
                spine.setPlaying(true)
                spine.getSkeleton().setScaleX(1f)
                this.actor.vx = 0f
            }
        }

        override fun doStart() {
            this.playState(1)
        }

        override fun doTick(dtMs: Long) {
            val spine = this.actor.content as SpineObject

            if (this.state == 1) {
                this.actor.worldX = this.actor.worldX + this.actor.vx * dtMs
                // The skeleton is mirrored against the direction of travel: walking right gives a
                // scaleX of -1.
                spine.getSkeleton().setScaleX(-kotlin.math.sign(this.actor.vx))
                // Half sine arc between the limits, used to bend the walking path
                val side = kotlin.math.sin((this.actor.worldX - leftLimit) / (rightLimit - leftLimit) * PI).toFloat()
                if (this.actor.vx > 0f) {
                    this.actor.worldZ = 400f + 50f * side
                    this.actor.setY(920f - side * 15f)
                    // The position is clamped to the limit before pausing, so the direction test
                    // in playState(1) then sends the actor back the other way.
                    if (this.actor.worldX > rightLimit) {
                        this.actor.worldX = rightLimit
                        this.playState(2)
                    }
                } else {
                    this.actor.worldZ = 400f
                    this.actor.setY(920f + side * 15f)
                    if (this.actor.worldX < leftLimit) {
                        this.actor.worldX = leftLimit
                        this.playState(3)
                    }
                }
            }
            else if (this.state == 2 || this.state == 3) {
                // Walking resumes only after the pause segment has ended.
                if (this.animTrack.isFinished()) {
                    this.playState(1)
                }
            }
        }
    }

}
