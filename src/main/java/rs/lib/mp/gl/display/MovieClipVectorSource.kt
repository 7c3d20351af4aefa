package rs.lib.mp.gl.display

import rs.lib.mp.pixi.TextureRegion

/**
 * The frames of a set of movie clips (one per animation), shared by the objects that play them.
 */
class MovieClipVectorSource(val frames: Array<Clip>) {
    /** One animation: its frames in order. */
    class Clip(val subTextures: Array<TextureRegion>)

    /** The objects playing these clips that have not released them yet. */
    var useCount = 0
        private set

    var isDisposed = false
        private set

    /** One more object plays these clips. */
    fun retain() {
        useCount++
    }

    /** An object stopped playing these clips. */
    fun release() {
        // Never goes below zero, so an extra release leaves the count at zero.
        if (useCount > 0) useCount--
    }

    /** The clips are no longer played; their textures go with their atlas. */
    fun dispose() {
        isDisposed = true
        // Clears the count, even while objects still hold the clips.
        useCount = 0
    }

    interface Callback {
        fun onMovieClipVectorSourceReady(source: MovieClipVectorSource?)
    }
}
