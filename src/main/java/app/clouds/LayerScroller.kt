/*
 * Turns a layer's scroll speed into a wrapping texture offset for a given time. Speed, view size
 * and texture size all feed updateOffsets, which does nothing until a texture size exists. It
 * converts speed into a period per tile and shifts the stored base offset so that the phase stays
 * continuous when the period changes. computeUvOffsets then gives each frame's fractional phase.
 */
package app.clouds

import core.Clock
import core.TimeScale
import math.MathUtil
import rs.lib.mp.pixi.TextureSize
import rs.lib.mp.pixi.Vec2
import kotlin.math.floor

class LayerScroller {
    private var textureSize: TextureSize? = null

    private var viewWidth = 0
    private var viewHeight = 0

    private var speedX = 0f
    private var speedY = 0f

    private val speed = Vec2(0f, 0f)
    private var targetSpeed = Vec2(0f, 0f)


    private var offsetX = 0.0
    private var offsetY = 0.0

    private val uvOffsets = floatArrayOf(0f, 0f, 0f, 0f)

    private fun updateOffsets() {
        val textureSize = this.textureSize ?: return
        val ux = speed.x
        val uy = speed.y
        val vertical = viewWidth >= viewHeight
        val tileSize = if (vertical) textureSize.height else textureSize.width
        val texHeight = if (vertical) textureSize.width else textureSize.height

        // Period in time units per tile; for example a 512 tile at speed 7.5 gives about 68267.
        // Negative speed gives a negative period and scrolls backwards, and zero speed adds
        // nothing.
        speedX = if (ux == 0f) 0f else tileSize / ux * 1000f
        speedY = if (uy == 0f) 0f else texHeight/ uy * 1000f

        val time = (Clock.now().toDouble() / TimeScale.divisor).toLong()
        val newOffsetX = offsetX + if (targetSpeed.x == 0f) 0.0 else time.toDouble() / targetSpeed.x
        val newOffsetY = offsetY + if (targetSpeed.y == 0f) 0.0 else time.toDouble() / targetSpeed.y

        // The phase under the old period, minus time over the new period, so that the new period
        // continues from the same phase.
        offsetX = newOffsetX - if (speedX == 0f) 0.0 else time.toDouble() / speedX
        offsetY = newOffsetY - if (speedY == 0f) 0.0 else time.toDouble() / speedY

        targetSpeed = Vec2(speedX, speedY)

        computeUvOffsets(time)
    }

    fun getUvOffsets(): FloatArray = uvOffsets

    fun setSpeed(x: Float, y: Float) {
        if (MathUtil.nearlyEqual(speed.x, x) && MathUtil.nearlyEqual(speed.y, y)) return
        speed.x = x
        speed.y = y
        updateOffsets()
    }

    fun setViewSize(width: Int, height: Int) {
        if (viewWidth == width && viewHeight == height) return
        viewWidth = width
        viewHeight = height
        updateOffsets()
    }

    fun setTextureSize(width: Int, height: Int) {
        val current = textureSize
        if (current == null) {
            textureSize = TextureSize(width, height)
        } else {
            current.width = width
            current.height = height
        }
        updateOffsets()
    }

    fun computeUvOffsets(time: Long) {
        val vertical = viewWidth >= viewHeight
        val offsetAX = offsetX + if (targetSpeed.x == 0f) 0.0 else time.toDouble() / targetSpeed.x
        val offsetAY = offsetY + if (targetSpeed.y == 0f) 0.0 else time.toDouble() / targetSpeed.y
        // Only the fractional part is kept: 2.3 gives 0.3 and -2.3 gives 0.7. The axes swap with
        // orientation to match the sheet's sideways texture.
        val ax = offsetAX - floor(offsetAX)
        val ay = offsetAY - floor(offsetAY)
        uvOffsets[0] = if (vertical) -ay.toFloat() else -ax.toFloat()
        uvOffsets[1] = if (vertical) -ax.toFloat() else ay.toFloat()
    }
}
