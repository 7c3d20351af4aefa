package horses

import rs.lib.mp.gl.display.MovieClipVectorSource
import rs.lib.mp.pixi.TextureAtlas

/**
 * Builds the animation source of a role (0 horse, 1 cow) from its atlas: one clip, the walk, of
 * the atlas regions named "walk" and a frame number, in name order.
 */
object HorseSourceFactory {
    fun create(role: Int, atlas: TextureAtlas): MovieClipVectorSource {
        val frames = atlas.getTextureRegionsByPrefix(WALK_PREFIX)
        // Throws IllegalStateException when the atlas has no walk frames; role only appears in the
        // message.
        check(frames.isNotEmpty()) { "no walk frames in the atlas of role $role" }
        return MovieClipVectorSource(arrayOf(MovieClipVectorSource.Clip(frames)))
    }

    private const val WALK_PREFIX = "walk"
}
