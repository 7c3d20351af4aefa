/*
 * Root of a display tree bound to one renderer. It registers itself under the platform's stage id
 * so current() can find it, marks each added child with this stage as root and clears that on
 * removal, and dispatches frame, GL and size-change events to listeners. A twelve-hour timer feeds
 * updateEvent, and the GL state, display, stats, UI manager and render context are created lazily
 * on first access. doDispose unregisters the stage, stops the timer and disposes the resources it
 * owns.
 */
package rs.lib.mp.pixi

import app.ui.skin.UiManager
import core.Platform
import rs.lib.mp.color.ColorMatrices
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.GlDisplay
import stats.Stats
import text.FontManager
import time.Timer
import java.util.HashMap

open class PixiStage(
  val renderer: MpPixiRenderer
) : DisplayObjectContainer() {
  /**
   * Captured once at construction; it is the key in stagesById both when registering and when
   * removing on dispose.
   */
  private val stageId = Platform.getStageId()
  val renderContext: FontManager by lazy { RendererContextFactory.createRenderContext(renderer) }
  private var stageRoot: TextureAtlas? = null

  private var backgroundColor: Int = 0
  val backgroundRgb = floatArrayOf(.0f, .0f, .0f)

  var width = 0
    private set
  var height = 0
    private set

  private var portrait = false

  val isPortrait: Boolean
    get() = portrait

  val orientation: Int
    get() = if (portrait) {
      1
    } else {
      2
    }

  val frameEvent = EventDispatcher<FrameEvent>()

  val glEvent = EventDispatcher<GlEvent>()

  val scratchColor = ColorMatrices.identity()

  val globalMatrix = ColorMatrices.identity()

  val colorMatrix = ColorMatrices.identity()

  @JvmField
  var changeEvent = EventDispatcher<Any?>()
  val sizeChangeEvent = EventDispatcher<Any?>()

  val updateEvent = EventDispatcher<Any?>()

  val glState by lazy { GlState(this) }

  val glDisplay: GlDisplay by lazy { GlDisplay(this) }

  val stats by lazy {
    Stats(this)
  }

  private val timerListener = object: EventListener<EventBase> {
    override fun onEvent(event: EventBase) {
      updateEvent.dispatch(null)
    }
  }

  // ticks every 12 hours
  private val timer = Timer(1000L * 60 * 60 * 12)

  init {
    stagesById[stageId] = this
    this.stage = this

    timer.tickEvent.addEventListener(timerListener)
    timer.start()
    setInteractive(true)
  }

  override fun addChild(child: DisplayObject) {
    super.addChild(child)
    child.setStageRoot(this)
  }

  override fun addChildAt(child: DisplayObject, index: Int) {
    super.addChildAt(child, index)
    child.setStageRoot(this)
  }

  override fun doDispose() {
    stagesById.remove(stageId)
    renderContext.dispose()
    stageRoot?.dispose()
    stageRoot = null
    stats.dispose()
    glDisplay.dispose()
    timer.tickEvent.removeEventListener(timerListener)
    timer.stop()
  }

  override fun removeChild(child: DisplayObject) {
    super.removeChild(child)
    child.setStageRoot(null)
  }

  /**
   * Only the children are updated, each in turn; the stage computes no transform of its own here.
   */
  override fun updateTransform() {
    val n = children.size
    for (i in 0 until n) {
      val child = children[i]
      child.updateTransform()
    }
  }

  fun dispatchGlEvent(glEvent: GlEvent) {
    this.glEvent.dispatch(glEvent)
  }

  fun dispatchFrameEvent(frameEvent: FrameEvent) {
    this.frameEvent.dispatch(frameEvent)
  }

  /** The dispatcher that hit tests touches against this stage. */
  fun getTouchDispatcher(): StageInputDispatcher = glState.inputDispatcher

  private val uiManagerLazy = lazy { UiManager(this) }

  /** The stage's UI: scale, theme properties, focus, overlay and control builder. */
  fun getUiManager(): UiManager = uiManagerLazy.value

  fun dispatchRsEvent(rsEvent: RsEvent, time: Long) {
    this.glState.handleRsEvent(rsEvent, time)
  }

  fun setBackgroundColor(color: Int) {
    this.backgroundColor = color
    // Each channel is one byte scaled to 0..1: 0xFF8000 gives 1.0, about 0.502 and 0.0. Bits above
    // the low 24 are ignored.
    backgroundRgb[0] = ((color shr 16) and 0xff) / 255f
    backgroundRgb[1] = ((color shr 8) and 0xff) / 255f
    backgroundRgb[2] = (color and 0xff) / 255f
  }

  fun setSize(w: Int, h: Int) {
    // Setting the current size again does nothing, so changeEvent listeners fire only on a real
    // change.
    if (width == w && height == h) return
    width = w
    height = h
    // A square size counts as portrait, e.g. 600x600.
    portrait = w <= h
    changeEvent.dispatch(null)
  }

  fun setStageRoot(value: TextureAtlas) {
    stageRoot = value
    renderContext.setStageRoot(value)
  }

  fun getStageRoot(): TextureAtlas {
    // Throws IllegalStateException until setStageRoot has been called, and again after doDispose
    // clears it.
    return checkNotNull(stageRoot)
  }

  interface StageFactory {
    fun create(renderer: MpPixiRenderer): PixiStage
  }

  companion object {
    private val stagesById = HashMap<Long, PixiStage>()
    private val matrixPool = MatrixPool()

    fun getMatrixPool(): MatrixPool = matrixPool

    /**
     * Resolves the stage for the platform's current stage id, and throws if no stage with that id
     * is registered.
     */
    fun current(): PixiStage {
      return checkNotNull(stagesById[Platform.getStageId()])
    }
  }
}
