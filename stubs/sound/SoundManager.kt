// Stand-in for the platform's sound device and mixer: nothing is heard; it keeps what was played,
// at which volume and pan.
package sound

class SoundManager {
    /**
     * One start of a sound: [loop] is the number of repeats, -1 for endless.
     */
    class Played(val path: String, val volume: Float, val pan: Float, val loop: Int)

    val played = ArrayList<Played>()

    /**
     * Plays [path] once more than [loop] times at [volume] (0 to 1) and [pan] (-1 left to 1 right).
     */
    fun playSound(path: String, volume: Float, pan: Float, loop: Int) {
        played.add(Played(path, volume, pan, loop))
    }
}
