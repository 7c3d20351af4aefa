// Stand-in for a loaded, controllable sound of the platform's sound device: nothing is heard; it
// keeps its volume and pan and tells its manager when it starts.
package sound

class Sound internal constructor(private val manager: SoundManager?, private val path: String) {
    private var volume = 1f
    private var pan = 0f

    /** Starts the sound looping endlessly; without a manager (sound off) nothing is played. */
    fun play() {
        manager?.playSound(path, volume, pan, -1)
    }

    /** Nothing is heard, so there is nothing to stop. */
    fun stop() {
    }

    /** Nothing is heard, so there is nothing to pause. */
    fun setPaused(paused: Boolean) {
    }

    fun setVolume(volume: Float) {
        this.volume = volume
    }

    fun setPan(pan: Float) {
        this.pan = pan
    }
}
