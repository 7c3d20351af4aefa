/*
 * Supplies a SurfaceHolder whose only real answer is a surface frame of the given size. Callbacks
 * and settings are ignored, it never reports that it is creating, and the canvas and surface are
 * always null. That is enough for the wallpaper engine's callbacks that read the surface size.
 */
package yo.wallpaper

import android.graphics.Canvas
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder

/** A surface holder of a given size for driving the wallpaper engine. */
class TestSurfaceHolder(private val width: Int, private val height: Int) : SurfaceHolder {
    override fun addCallback(callback: SurfaceHolder.Callback) {}
    override fun removeCallback(callback: SurfaceHolder.Callback) {}
    override fun isCreating() = false
    override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
    /**
     * Both canvas locks give null, so nothing can draw through this holder.
     */
    override fun lockCanvas(): Canvas? = null
    override fun lockCanvas(dirty: Rect?): Canvas? = null
    override fun unlockCanvasAndPost(canvas: Canvas) {}
    /**
     * The frame tells the engine the surface's width and height.
     */
    override fun getSurfaceFrame() = Rect(0, 0, width, height)
    override fun getSurface(): Surface? = null
}
