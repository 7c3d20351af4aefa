/*
 * Drives an AnimatedTextureSprite one frame per timer tick instead of letting the sprite play by
 * itself. Each tick reads the clip's current frame, steps it forward or backward within
 * startFrame..endFrame, and at the edge either wraps or stops the timer. The listener is told when
 * the edge is reached. Playback starts as soon as the player is constructed. setFps, setPaused and
 * the frame setters adjust it while it runs, and dispose tears down both the timer and the clip.
 */
package rs.lib.mp.pixi

import core.Log
import rs.lib.mp.event.EventBase
import time.Timer

class MovieClipPlayer(val clip: AnimatedTextureSprite) {
    interface MovieClipPlayerListener {
        fun onFinished(clipPlayer: MovieClipPlayer)
    }

    private val timer = Timer(33)
    private var startFrame = 1
    private var endFrame = clip.frameCount
    private var nameOverride: String? = null

    var listener: MovieClipPlayerListener? = null
    var isForward = true
    var wrap = false
    private var holdAtEnd = false

    init {
        // Stops the sprite's own playback so that only tick advances its frames.
        clip.stop()
        timer.onTick.add(::tick)
        timer.start()
    }

    val name: String get() = nameOverride ?: clip.name

    private fun tick(e: EventBase) {
        if (clip.parent == null) {
            Log.warn("MovieClipPlayer.tick(), mc is not added to parent, name=${clip.name}, uin=${timer.uin}")
        }

        // frameIndex is 0-based while startFrame and endFrame count from 1, so 1 is added here and
        // taken off again in gotoFrame(frame - 1). Example, forward over 1..5: frameIndex 3 gives
        // frame 4, which steps to 5, shows index 4 and reports finished. On the next tick frame 5
        // equals endFrame, so it either wraps to startFrame + 1 (frame 2) or stops the timer.
        var frame = clip.frameIndex + 1
        var finished: Boolean

        if (isForward) {
            if (frame == endFrame) {
                if (wrap) {
                    frame = startFrame + 1
                    finished = true
                } else {
                    timer.stop()
                    finished = true
                    if (holdAtEnd) frame = startFrame
                }
            } else {
                frame++
                finished = frame == endFrame
            }
        } else {
            if (frame == startFrame) {
                if (wrap) {
                    frame = endFrame - 1
                    finished = true
                } else {
                    timer.stop()
                    finished = true
                    if (holdAtEnd) frame = endFrame
                }
            } else {
                frame--
                finished = frame == startFrame
            }
        }

        // Covers a range shrunk below the current frame: with endFrame set to 5 while frameIndex
        // is 8, frame steps to 10 and is clamped back to 5.
        if (frame > endFrame) {
            Log.warn("frame > myEndFrame, fixed")
            frame = endFrame
        }

        clip.gotoFrame(frame - 1)

        if (finished) {
            notifyListener()
        }
    }

    private fun notifyListener() {
        listener?.onFinished(this)
    }

    /**
     * The player owns the clip, so disposing the player also disposes the sprite unless that
     * already happened.
     */
    fun dispose() {
        timer.onTick.remove(::tick)
        timer.stop()
        if (!clip.isDisposed()) clip.dispose()
    }

    fun gotoEndFrame() {
        clip.gotoFrame(endFrame - 1)
    }

    fun gotoStartFrame() {
        clip.gotoFrame(startFrame - 1)
    }

    fun setEndFrame(value: Int) {
        endFrame = if (value == -1) clip.frameCount else value
    }

    /**
     * The delay is in milliseconds and truncated: 30 fps gives 1000 / 30 = 33.3, stored as 33.
     */
    fun setFps(value: Int) {
        timer.delay = (1000 / value.toFloat()).toLong()
    }

    fun setPaused(value: Boolean) {
        timer.paused = value
    }

    fun setStartFrame(value: Int) {
        startFrame = if (value == -1) 1 else value
        clip.gotoFrame(startFrame - 1)
    }
}
