/*
 * Shows one texture region at a time, starting with the first. While playing, each transform
 * update adds one to frameIndex and shows the frame it selects, and gotoFrame stops playback and
 * jumps to a given frame.
 */
package rs.lib.mp.pixi

class AnimatedTextureSprite(val subTextures: Array<TextureRegion>) : TextureSprite(subTextures[0]) {

  var frameIndex = 0
    private set
  private val frameStep = 1
  private val loop: Boolean = true

  /**
   * Controls whether to play or stop an animation
   */
  private var playing: Boolean = false

  init {
    isUpdateEnabled = true
  }

  val frameCount: Int
    get() = subTextures.size

  override fun doUpdateTransform() {
    if (!playing) return
    frameIndex += frameStep
    if (!loop) {
      if (frameIndex >= subTextures.size) {
        if (frameIndex > subTextures.size - 1) {
          gotoFrame(subTextures.size - 1)
        }
        return
      }
    }
    // The modulo wraps the growing index onto the array: with 4 frames, index 5 shows frame 1.
    setRegion(subTextures[frameIndex % subTextures.size])
  }

  fun gotoFrame(frame: Int) {
    playing = false
    frameIndex = frame
    setRegion(subTextures[frame % subTextures.size])
  }

  fun stop() {
    playing = false
  }
}
