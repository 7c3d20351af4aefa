/*
 * Draws its content display object offscreen into a texture sized to the renderer times its own
 * scale, and shows that texture through the internal textureSprite child. The texture and frame
 * buffer are built by a posted task once the sprite is on stage, and rebuilt on each renderer
 * renderEvent. render draws nothing until content and the frame buffer both exist. Children added
 * later are inserted before textureSprite.
 */
package rs.lib.mp.pixi

import core.Assert
import core.Log
import gl.FrameBuffer
import gl.Gl

class ScreenTextureSprite : DisplayObjectContainer() {

    lateinit var renderTexture: PixiTexture
    private var frameBuffer: FrameBuffer? = null
    var content: DisplayObject? = null
    var autoDispose: Boolean = false
    private var rendering: Boolean = false
    private var backgroundColor = 0L

    val textureSprite = NamedTextureRegion(null).also {
        it.name = "texture-sprite"
    }

    init {
        super.addChild(textureSprite)
    }


    override fun render(renderer: MpPixiRenderer) {
        val content = content ?: return
        val frameBuffer = frameBuffer ?: return


        frameBuffer.bind()
        frameBuffer.attachTexture(0, renderTexture, true)

        if (Assert.enabled) {
            frameBuffer.checkStatus("ScreenTextureObject.render()")
        }

        // Color is packed as ARGB
        val a = backgroundColor
        val gl = Gl

        // Unpacks the ARGB channels to 0..1, so 0x80FF0000 gives red 1.0, green 0, blue 0 and
        // alpha 128/255.
        gl.glClearColor((a shr 16 and 0xffL).toFloat() / 255.0F, (a shr 8 and 0xffL).toFloat() / 255.0F, (a and 0xffL).toFloat() / 255.0F, (a shr 24 and 0xffL).toFloat() / 255.0F)

        gl.glClear(gl.GL_COLOR_BUFFER_BIT)

        this.rendering = true
        // Requesting then clearing around the draw leaves renderPending false afterwards, whatever
        // its earlier value.
        renderer.requestRender()
        renderer.renderDisplayObject(content)
        renderer.clearRenderPending()
        this.rendering = false
        frameBuffer.unbind()
    }

    override fun addChild(child: DisplayObject) {
        // Inserting at textureSprite's current index shifts it forward, so it stays after every
        // added child.
        super.addChildAt(child, children.indexOf(textureSprite))
    }

    private fun rebuildTexture() {
        val renderer = requireStage().renderer
        val stats = renderer.stats
        val scale = scale
        // For example, a 1080x1920 renderer with scale 0.5 gives a 540x960 texture.
        val textureWidth =  (renderer.width * scale).toInt()
        val textureHeight = (renderer.height * scale).toInt()
        // The texture is created only once and resized on each later rebuild; the first frame
        // buffer is unbound right after creation.
        if (!::renderTexture.isInitialized) {
            renderTexture = PixiTexture(
                    stats, textureWidth, textureHeight, 4, 28, 0
            )
            textureSprite.setTexture(TextureRegion(renderTexture))
        }
        renderTexture.resize(
                textureWidth, textureHeight
        )
        val frameBuffer = frameBuffer
        if (frameBuffer == null) {
            val newFrameBuffer = FrameBuffer(renderer, textureWidth, textureHeight)
            newFrameBuffer.unbind()
            this.frameBuffer = newFrameBuffer
        } else {
            frameBuffer.resize(textureWidth, textureHeight)
        }
    }

    override fun doDispose() {
        if (::renderTexture.isInitialized) {
            renderTexture.dispose()
        }
        this.frameBuffer?.dispose()
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val renderer = requireStage().renderer
        // The rebuild is posted as a task and checks isOnStage again, because the sprite may leave
        // the stage before the task runs.
        renderer.postTask {
            if (isOnStage()) {
                rebuildTexture()
            }
        }
        renderer.renderEvent.subscribe(::onRendererResize)
    }

    override fun doStageRemoved() {
        val renderer = requireStage().renderer
        renderer.renderEvent.unsubscribe(::onRendererResize)
        // With autoDispose, leaving the stage detaches the content and disposes the sprite before
        // the base class handles removal.
        if (autoDispose && !isDisposed) {
            if (content != null) {
                removeContent()
            }
            dispose()
        }

        super.doStageRemoved()
    }

    fun onRendererResize(o: Any?) {
        Log.info("onRendererResize()")
        rebuildTexture()
    }

    fun removeContent() {
        val content = content
        if (content != null) {
            // Content is detached only if it is a child here, but the reference is cleared either
            // way.
            if (content.parent == this) {
                super.removeChild(content)
            }
            this.content = null
        }
    }
}
