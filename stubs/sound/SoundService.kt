// Stand-in for the platform's sound loading: sounds are not decoded, only named.
package sound

object SoundService {
    /**
     * The sound [path] for [manager]; a null manager means sound is off.
     */
    @JvmStatic
    fun load(manager: SoundManager?, path: String): Sound = Sound(manager, path)
}
