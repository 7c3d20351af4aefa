package app.ui.skin

import rs.lib.mp.pixi.PixiStage
import ui.UiFocusManager

/**
 * The UI of one stage: its scale, theme properties (colours and alphas by name, with a dark
 * mode), focus manager, the open overlay and the ControlBuilder that styles controls, by default
 * a SkinRegistry made on first use.
 */
class UiManager(val stage: PixiStage) {
    val scale: Float
        get() = stage.stats.uiScale

    var isDark = false
    private val colors = HashMap<String, Int>()
    private val alphas = HashMap<String, Float>()
    private val focusManager = UiFocusManager()
    private var overlayController: OverlayController? = null

    val builder: ControlBuilder by lazy { SkinRegistry(this) }

    interface OverlayController {
        fun close()
    }

    fun setColor(name: String, color: Int) {
        colors[name] = color
    }

    fun setAlpha(name: String, alpha: Float) {
        alphas[name] = alpha
    }

    fun findColor(name: String): Int? = colors[name]

    fun findAlpha(name: String): Float? = alphas[name]

    /** White when the theme does not set it. */
    fun getColor(name: String): Int = colors[name] ?: 0xffffff

    fun getFocusManager(): UiFocusManager = focusManager

    fun getOverlayController(): OverlayController? = overlayController

    fun setOverlayController(value: OverlayController?) {
        overlayController = value
    }
}
