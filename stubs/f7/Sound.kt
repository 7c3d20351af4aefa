// Stand-in for a loaded, controllable sound of the platform's sound device: nothing is heard; it
// keeps its state and tells its manager when it starts.
package f7

class Sound internal constructor(private val manager: SoundManager?, val path: String) {
    private var volumeValue = 1f
    private var panValue = 0f
    private var playing = false
    private var paused = false

    fun getVolume(): Float = volumeValue

    fun getPan(): Float = panValue

    /** True from play() to stop(), paused or not. */
    fun isPlaying(): Boolean = playing

    fun isPaused(): Boolean = paused

    /** Starts the sound looping endlessly; without a manager (sound off) nothing is played. */
    fun play() {
        playing = true
        manager?.playSound(path, volumeValue, panValue, -1)
    }

    fun stop() {
        playing = false
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setVolume(volume: Float) {
        volumeValue = volume
    }

    fun setPan(pan: Float) {
        panValue = pan
    }
}
