/*
 * Supplies the bitmap for a renderer texture load by overriding decodeBitmap, which opens the
 * locator and decodes the stream. A plain path string is first wrapped in a PathLocator.
 */
package loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import resource.PathLocator
import resource.ResourceLocator
import rs.lib.mp.pixi.MpBitmapTextureLoadTask
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiTexture
import java.io.IOException

/**
 * Loads a PNG texture for the renderer from the app's assets or a file, by its locator or path.
 */
class RendererTextureLoader(
    renderer: MpPixiRenderer,
    private val locator: ResourceLocator,
    targetTexture: PixiTexture?
) : MpBitmapTextureLoadTask(renderer, targetTexture) {

    constructor(renderer: MpPixiRenderer, path: String, targetTexture: PixiTexture?) :
        this(renderer, PathLocator(path), targetTexture)

    init {
        name = "RendererTextureLoader, $locator"
    }

    override fun decodeBitmap(): Bitmap? {
        return try {
            // use closes the stream whether decoding succeeds or throws. BitmapFactory returns
            // null for data it cannot decode.
            locator.open().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            // A read failure also gives a null bitmap instead of an exception.
            null
        }
    }

    override fun toString(): String = "${super.toString()}, path=$locator"
}
