// Stand-in for the Spine runtime's skeleton display object, which cannot be had here: it keeps the
// skeleton and its animation tracks and advances them on each frame by the time passed, at its
// time scale, while it plays. Nothing is drawn.
package spine

import core.Time
import rs.lib.mp.pixi.DisplayObject

class SpineObject(private val data: SkeletonData) : DisplayObject() {
    private val skeleton = Skeleton()
    private val tracks = HashMap<Int, SpineTrack>()
    private var timeScale = 1f
    private var playing = false
    private var lastTime = -1L

    init {
        isUpdateEnabled = true
    }

    fun getSkeleton(): Skeleton = skeleton

    fun setTimeScale(value: Float) {
        timeScale = value
    }

    fun setPlaying(value: Boolean) {
        playing = value
    }

    /**
     * Plays the named animation on a track: at once, mixing in from the current entry (add false),
     * or queued after the track's last entry (add true).
     */
    fun setAnimation(trackIndex: Int, name: String, loop: Boolean, add: Boolean): SpineTrack {
        val duration = data.animations[name] ?: throw IllegalArgumentException("Animation not found: $name")
        val entry = SpineTrack(duration, loop)
        var current = tracks[trackIndex]
        if (add && current != null) {
            while (current!!.next != null) current = current.next
            current.next = entry
        } else {
            entry.mixingFrom = current
            tracks[trackIndex] = entry
        }
        return entry
    }

    override fun doUpdateTransform() {
        val now = Time.now()
        val delta = if (lastTime < 0) 0L else now - lastTime
        lastTime = now
        if (playing) advance(delta / 1000f * timeScale)
    }

    /** Advances every track by delta seconds of animation time. */
    private fun advance(delta: Float) {
        for (index in tracks.keys.toList()) {
            val entry = checkNotNull(tracks[index])
            entry.update(delta)
            val next = entry.next
            if (entry.isFinished() && next != null) {
                next.mixingFrom = entry
                tracks[index] = next
            }
        }
    }
}
