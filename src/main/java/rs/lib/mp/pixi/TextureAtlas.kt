/*
 * Holds one packed texture and a table of named rectangles inside it, filled once from a
 * flatbuffer atlas in the constructor. Lookups turn a name into a TextureRegion that shares the
 * texture and the stored Rect, or wrap that region as a NamedTextureRegion. Prefix queries return
 * the matching names sorted without regard to case. The atlas owns its texture and disposes it.
 */
package rs.lib.mp.pixi

import core.BuildInfo
import fb.MpFbTextureAtlas

class TextureAtlas(
    val texture: PixiTexture,
    atlas: MpFbTextureAtlas
) {
    private val regions = mutableMapOf<String, Rect>()

    init {
        val len = atlas.regionCount()
        var i = 0
        while (i < len) {
            val elem = atlas.region(i)
            val name = elem.name()
            // Coordinates arrive as strings. Missing or malformed values become 0 instead of
            // failing the load.
            val x = parseIntOrZero(elem.x())
            val y = parseIntOrZero(elem.y())
            val w = parseIntOrZero(elem.width())
            val h = parseIntOrZero(elem.height())
            val offsetXText = elem.offsetX()
            val offsetYText = elem.offsetY()
            val rect = Rect(x, y, w, h)
            // Offsets are applied only when both are present; a region with just one of them gets
            // neither.
            if (offsetXText != null && offsetYText != null) {
                rect.setOffsetX(parseIntOrZero(offsetXText))
                rect.setOffsetY(parseIntOrZero(offsetYText))
            }
            // A repeated name overwrites the earlier entry.
            regions[name] = rect
            i++
        }
    }

    fun getRegion(name: String): NamedTextureRegion {
        // Throws when the name is missing: in beta builds from findTextureRegion, otherwise as
        // checkNotNull's IllegalStateException.
        return checkNotNull(findRegion(name))
    }

    /** A container holding the named region's sprite, to be placed and turned as an image. */
    fun createImage(name: String): DisplayObjectContainer = DisplayObjectContainer().apply { addChild(getRegion(name)) }

    fun findRegion(name: String): NamedTextureRegion? {
        val textureRegion = findTextureRegion(name)
        if (textureRegion == null) return null
        val namedTextureRegion = NamedTextureRegion(textureRegion)
        namedTextureRegion.name = name
        return namedTextureRegion
    }

    fun getTextureRegion(name: String): TextureRegion {
        return checkNotNull(findTextureRegion(name))
    }

    fun findTextureRegion(name: String): TextureRegion? {
        val rect = regions[name]
        // Missing names throw only in beta builds; other builds get null.
        if (rect == null) {
            if (BuildInfo.isBeta) {
                throw RuntimeException("BETA, region not found, name=$name")
            }
            return null
        }

        // Builds a new TextureRegion on each call, holding the stored Rect itself rather than a
        // copy.
        return TextureRegion(texture, rect)
    }

    /**
     * When out is given it is appended to without being cleared, and everything it then holds is
     * returned as a new array.
     */
    fun getTextureRegionsByPrefix(prefix: String = "", out: ArrayList<TextureRegion>? = null): Array<TextureRegion> {
        val result = out ?: ArrayList()
        for (name in findNamesWithPrefix(prefix)) {
            val region = findTextureRegion(name)
            if (region != null) {
                result.add(region)
            }
        }

        return result.toTypedArray()
    }

    fun dispose() {
        this.texture.dispose()
    }

    fun findNamesWithPrefix(prefix: String): List<String> {
        val result = mutableListOf<String>()
        for (s in regions.keys) {
            // A case-sensitive starts-with test, so an empty prefix matches every name.
            if (s.indexOf(prefix, 0, false) == 0) {
                result.add(s)
            }
        }

        // The sort ignores case and compares plain strings, so "walk10" comes before "walk2".
        result.sortWith(TextureNameComparator())

        return result
    }

    fun getFrame(name: String): Rect? {
        return regions[name]
    }

    fun parseIntOrZero(s: String?): Int {
        if (s == null || "" == s) return 0
        return try {
            s.toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

}
