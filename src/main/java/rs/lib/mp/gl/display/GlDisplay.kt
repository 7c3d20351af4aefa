package rs.lib.mp.gl.display

import rs.lib.mp.pixi.PixiStage

/**
 * The GL side of a stage: the surface it draws on, released with the stage.
 */
class GlDisplay(val stage: PixiStage) {
    /**
     * Set only by dispose(); nothing here clears it again.
     */
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
