package rs.lib.mp.pixi

import android.graphics.Bitmap
import rs.lib.mp.RsError
import kotlin.math.max

/**
 * Loads a texture from a bitmap image: decodeBitmap gives the image, which is scaled down to
 * maxSize when larger and handed to the texture. A texture that is already loaded is kept as it
 * is unless forceReload is set.
 */
abstract class MpBitmapTextureLoadTask(renderer: MpPixiRenderer, targetTexture: PixiTexture?) :
    TextureLoader(renderer, targetTexture) {

    /** The decoded image, or null when it cannot be read. */
    protected abstract fun decodeBitmap(): Bitmap?

    override fun doStart() {
        val target = requireTexture()
        // Already loaded and no forced reload: finish without decoding.
        if (target.isLoaded && !forceReload) {
            done()
            return
        }
        var bitmap = decodeBitmap()
        if (bitmap == null) {
            errorFinish(RsError("error", "Texture load error", toString()))
            return
        }
        val size = max(bitmap.width, bitmap.height)
        // A maxSize of 0 or less means no limit. 4096x2048 with maxSize 1024 gives k 0.25 and
        // 1024x512.
        if (maxSize > 0 && size > maxSize) {
            val k = maxSize.toFloat() / size
            // max(1, ...) keeps a very thin image from scaling to zero pixels.
            val scaled = Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * k).toInt()), max(1, (bitmap.height * k).toInt()), true)
            bitmap.recycle()
            bitmap = scaled
        }
        target.scaleMode = if (mipLevel > 1) 2 else 1
        target.upload(bitmap.width, bitmap.height)
        bitmap.recycle()
        done()
    }
}
