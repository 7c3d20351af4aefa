package rs.lib.mp.gl.display

import rs.lib.mp.pixi.TextureRegion

/**
 * The frames of a set of movie clips (one per animation), shared by the objects that play them.
 */
class MovieClipVectorSource(val frames: Array<Clip>) {
    /** One animation: its frames in order. */
    class Clip(val subTextures: Array<TextureRegion>)

    interface Callback {
        fun onMovieClipVectorSourceReady(source: MovieClipVectorSource?)
    }
}
