/*
 * Draws a full-view cloud cover as four horizontal strips of one texture. The texture is sampled
 * twice with separately scrolling offsets and tinted per vertex from the cover gradient. Resizing,
 * enabling or loading the shader calls invalidate, which runs doValidate through the base class
 * worker. doValidate rebuilds the interleaved vertex and index arrays, and doRender feeds them to
 * the mesh along with per-frame uniforms from two LayerScroller instances and the tint fields. The
 * cover gradient must be set before the first validation, because every build samples it.
 */
package app.clouds

import core.Clock
import core.TimeScale
import gradient.ColorGradient
import rs.lib.mp.color.Color
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.pixi.PixiTexture
import rs.lib.mp.pixi.Vec2
import gl.Gl
import gl.Mesh
import kotlin.math.floor

class CloudSheet(private val texture: PixiTexture): CloudSheetBase() {
    /**
     * Stays false until buildVertices has filled both lateinit buffers; doRender returns early
     * before then, because reading them unset would throw.
     */
    private var vertexDataReady = false
    private lateinit var vertexBuffer: FloatArray
    private lateinit var indexBuffer: ShortArray
    /**
     * Time of the last rendered frame, reused while not playing.
     */
    private var lastTime = 0L
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Four strips of four vertices, each 11 floats: position x, y, z; first-layer UV; second-layer
     * UV; RGBA colour. The attribute sizes added in init must sum to this stride.
     */
    private val vertexScratch = FloatArray(16 * 11)
    private val indexScratch = ShortArray(6 * 4)

    private val backgroundColor = floatArrayOf(0.5f, 0.5f, 0.5f, 0.0f)
    private val foregroundColor = floatArrayOf(0.8f,0.8f, 0.8f, 0.0f)

    private val mesh = Mesh()
    /**
     * Scales only the alpha term of uData.
     */
    private var opacity = 1.0f
    private var enabled = true
    private val sampledColor = Color()

    private val layers = arrayOf(LayerScroller(), LayerScroller())

    /**
     * Writes RGB premultiplied by alpha, then alpha; for example a red channel of 255 at alpha 0.5
     * gives 0.5. A null colour becomes opaque black.
     */
    private fun writeColor(color: Color?, buffer: FloatArray, offset: Int) {
        if (color == null) {
            buffer[offset + 0] = 0f
            buffer[offset + 1] = 0f
            buffer[offset + 2] = 0f
            buffer[offset + 3] = 1f
            return
        }
        val argb = color.argb
        val alpha = color.alpha
        buffer[offset + 0] = (((argb shr 16) and 0xff) * alpha) / 255.0f
        buffer[offset + 1] = (((argb shr 8) and 0xff) * alpha) / 255.0f
        buffer[offset + 2] = ((argb and 0xff) * alpha) / 255.0f
        buffer[offset + 3] = alpha
    }

    /**
     * Strip edges sit at floor(k * height / 4), so a 1001-pixel view gives rows 0, 250, 500, 750
     * and 1001 with no gaps. The top corners of a strip take the colour sampled at its upper edge
     * and the bottom corners take the next sample, so neighbouring strips share their edge colour.
     */
    private fun buildVertices() {
        val sheetWidth = viewWidth.toFloat()
        val sheetHeight = viewHeight.toFloat()
        val sheetCount = 4
        val sheetHeightStep = sheetHeight / sheetCount
        // UV span per strip. In portrait, a 1000 by 2000 view on a 512 texture gives uvW of about
        // 1.95 and uvH of about 0.98. In landscape the axes swap, so the texture lies sideways.
        var uvW = sheetWidth / texture.width()
        var uvH = sheetHeight / texture.height() / sheetCount
        if (sheetWidth >= sheetHeight) {
            uvW = sheetHeight / texture.width() / sheetCount
            uvH = sheetWidth / texture.height()
        }

        var y1 = 0.0f
        var x1 = 0.0f
        var vertexOffset = 0
        var snappedY = 0.0f

        val v1 = Vec2(0.0f, 0.0f)
        val v2 = Vec2(0.0f, 0.0f)
        val v3 = Vec2(0.0f, 0.0f)
        val v4 = Vec2(0.0f, 0.0f)

        val vertices = vertexScratch
        var nextOffset = 0

        ColorGradient.sample(requireCoverGradient(), 0.0f, sampledColor)

        var index = 0
        while (index < sheetCount) {
            // Portrait strips stack down v. In landscape, u advances down each strip and v runs
            // from uvH at the left edge to 0 at the right.
            if (sheetWidth < sheetHeight) {
                v1.x = x1
                v1.y = y1
                v2.x = x1 + uvW
                v2.y = y1
                y1 += uvH
                v3.x = v2.x
                v3.y = y1
                v4.x = x1
                v4.y = y1
            } else {
                v1.x = x1
                v1.y = uvH
                v2.x = x1
                v2.y = y1
                x1 += uvW
                v3.x = x1
                v3.y = y1
                v4.x = x1
                v4.y = uvH
            }

            vertexOffset = nextOffset
            // The second layer's texture coordinates run through the sheets in reverse order
            var layerOffset = (sheetCount - index - 1) * 44

            vertices[vertexOffset + 0] = 0.0f
            vertices[vertexOffset + 1] = floor(snappedY)
            vertices[vertexOffset + 2] = 1.0f
            vertices[vertexOffset + 3] = v1.x
            vertices[vertexOffset + 4] = v1.y
            // Each corner's second-layer UV is the first-layer UV of the diagonally opposite
            // corner, written into the mirrored strip. Strip 3's slots are filled on the first
            // pass, so all 16 vertices are complete only after the loop.
            vertices[layerOffset + 5] = v3.x
            vertices[layerOffset + 6] = v3.y
            writeColor(sampledColor, vertices, vertexOffset + 7)
            vertexOffset += 11
            layerOffset += 11

            vertices[vertexOffset + 0] = 0.0f + sheetWidth
            vertices[vertexOffset + 1] = floor(snappedY)
            vertices[vertexOffset + 2] = 1.0f
            vertices[vertexOffset + 3] = v2.x
            vertices[vertexOffset + 4] = v2.y
            vertices[layerOffset + 5] = v4.x
            vertices[layerOffset + 6] = v4.y
            writeColor(sampledColor, vertices, vertexOffset + 7)
            vertexOffset += 11
            layerOffset += 11

            nextOffset = vertexOffset
            snappedY += sheetHeightStep
            val nextIndex = index + 1
            // For indices 1 to 4 this gives offsets 63, 127, 191 and 255. The sample colours the
            // bottom pair and carries over as the next strip's top colour.
            val sampleOffset = floor((nextIndex * 255.0f) / sheetCount)
            ColorGradient.sample(requireCoverGradient(), sampleOffset, sampledColor)

            vertices[nextOffset + 0] = 0.0f + sheetWidth
            vertices[nextOffset + 1] = floor(snappedY)
            vertices[nextOffset + 2] = 1.0f
            vertices[nextOffset + 3] = v3.x
            vertices[nextOffset + 4] = v3.y
            vertices[layerOffset + 5] = v1.x
            vertices[layerOffset + 6] = v1.y
            writeColor(sampledColor, vertices, nextOffset + 7)
            nextOffset += 11
            layerOffset += 11

            vertices[nextOffset + 0] = 0.0f
            vertices[nextOffset + 1] = floor(snappedY)
            vertices[nextOffset + 2] = 1.0f
            vertices[nextOffset + 3] = v4.x
            vertices[nextOffset + 4] = v4.y
            vertices[layerOffset + 5] = v2.x
            vertices[layerOffset + 6] = v2.y
            writeColor(sampledColor, vertices, nextOffset + 7)
            nextOffset += 11

            index = nextIndex
        }

        // Vertices run top-left, top-right, bottom-right, bottom-left, so triangles (0, 1, 2) and
        // (2, 3, 0) cover each strip.
        val indices = indexScratch
        var vertexBase = 0
        var indexBase = 0

        for (i in 0 until sheetCount) {
            indices[indexBase + 0] = vertexBase.toShort()
            indices[indexBase + 1] = (vertexBase + 1).toShort()
            indices[indexBase + 2] = (vertexBase + 2).toShort()
            indices[indexBase + 3] = (vertexBase + 2).toShort()
            indices[indexBase + 4] = (vertexBase + 3).toShort()
            indices[indexBase + 5] = vertexBase.toShort()
            vertexBase += 4
            indexBase += 6
        }

        this.indexBuffer = indices
        this.vertexBuffer = vertices
        vertexDataReady = true
    }

    /**
     * Rewrites only the colour slots, repeating the sampling sequence of buildVertices.
     */
    private fun updateColors() {
        ColorGradient.sample(requireCoverGradient(), 0f, sampledColor)
        val sheetCount = 4
        val vertices = vertexScratch
        var vertexOffset = 0
        var index = 0
        while (index < sheetCount) {
            writeColor(sampledColor, vertices, vertexOffset + 7)
            vertexOffset += 11

            writeColor(sampledColor, vertices, vertexOffset + 7)
            vertexOffset += 11

            val nextIndex = index + 1
            val sampleOffset = floor((nextIndex * 255f) / sheetCount)
            ColorGradient.sample(requireCoverGradient(), sampleOffset, sampledColor)

            writeColor(sampledColor, vertices, vertexOffset + 7)
            vertexOffset += 11

            writeColor(sampledColor, vertices, vertexOffset + 7)
            vertexOffset += 11

            index = nextIndex
        }
    }

    /**
     * The tint uses full alpha; the given alpha is kept as opacity instead.
     */
    override fun setForegroundTint(color: Int, alpha: Float) {
        ColorUtils.setTint(foregroundColor, color,1f)
        opacity = alpha
    }

    override fun setLayerSpeed(layer: Int, speedX: Float, speedY: Float) {
        layers[layer].setSpeed(speedX, speedY)
    }

    /**
     * Both scrollers need the size to pick their orientation, and the geometry is rebuilt on the
     * next validation.
     */
    override fun setViewSize(width: Int, height: Int) {
        if (viewWidth == width && viewHeight == height) return
        viewWidth = width
        viewHeight = height
        layers[0].setViewSize(width, height)
        layers[1].setViewSize(width, height)
        invalidate()
    }

    fun setEnabled(value: Boolean) {
        if (enabled == value) return
        enabled = value
        invalidate()
    }

    /**
     * Disabling first makes any validation that still runs build nothing; the base dispose then
     * cancels and disposes the worker.
     */
    override fun doDispose() {
        if (isGlInitialized()) {
            mesh.dispose()
        }
        setEnabled(false)
        super.doDispose()
    }

    init {
        // Sizes 3, 2, 2 and 4 match the 11-float layout written by buildVertices.
        with(mesh.attributes()) {

            add(3)
            add(2)
            add(2)
            add(4)
        }
        val width = texture.width()
        val height = texture.height()
        layers[0].setTextureSize(width, height)
        layers[1].setTextureSize(width, height)
        // A layer applies its speed once it has a texture size, whichever is given first. The
        // layers drift in opposite directions at different rates.
        setLayerSpeed(0, 7.5f, 0.8870979f)
        setLayerSpeed(1,-45.0f, -1.7741958f)
    }


    override fun doInit() {
        val shaderManager = renderer.shaders
        this.shader = shaderManager.load(renderer, "shaders/double_bitmap_cloud_sheet.glsl", setOf("COVER"))
        invalidate()
    }

    override fun doRender(transform: FloatArray) {
        if (!vertexDataReady) return

        if (!texture.isLoaded()) {
            return
        }

        texture.bind(0)

        // While not playing, the previous frame's time is reused, so the scroll offsets and the
        // clouds stay put.
        var time = (Clock.now().toDouble() / TimeScale.divisor).toLong()
        if (!isPlay()) {
            time = lastTime
        }
        lastTime = time

        layers[0].computeUvOffsets(time)
        layers[1].computeUvOffsets(time)


        val shader = checkNotNull(this.shader)
        shader.use()
        shader.setUniformMatrix("uMVMatrix", transform, 1)
        val first = layers[0].getUvOffsets()
        shader.setUniformVector("uLayer0", floatArrayOf(first[0], first[1], first[2], first[3]), 1)
        val second = layers[1].getUvOffsets()
        shader.setUniformVector("uLayer1", floatArrayOf(second[0], second[1], second[2], second[3]), 1)
        val foreground = foregroundColor
        // Foreground minus background per channel, for example the default greys give 0.8 - 0.5 =
        // 0.3, with the alpha term scaled by opacity.
        val data = floatArrayOf(
            foreground[0] - backgroundColor[0],
            foreground[1] - backgroundColor[1],
            foreground[2] - backgroundColor[2],
            (foreground[3] - backgroundColor[3]) * opacity
        )
        shader.setUniformVector("uData", data, 1)
        shader.setUniformVector("uBackground", backgroundColor, 1)
        Gl.setBlendState(Gl.blendState())
        Gl.setBlendFunc(Gl.srcFactor(), Gl.dstFactor())
        mesh.draw(vertexBuffer, indexBuffer, Gl.drawMode())
    }

    /**
     * Geometry is rebuilt on every run. The colours are resampled again when requestRedraw or
     * replaceCoverGradient cleared the valid flag.
     */
    override fun doValidate() {
        if (!enabled || !isVisible()) return
        buildVertices()
        if (!isValid()) {
            setValid(true)
            updateColors()
        }
    }

    /**
     * Unlike setForegroundTint, the alpha goes straight into the tint.
     */
    override fun setBackgroundTint(color: Int, alpha: Float) {
            ColorUtils.setTint(backgroundColor, color,alpha)
    }
}
