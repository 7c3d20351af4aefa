package app.ui.skin

import rs.lib.mp.pixi.PixiStage
import ui.UiFocusManager

/**
 * The UI of one stage: its scale, theme properties (colours and alphas by name from the stage's
 * installed theme, with a dark mode), focus manager, the open overlay and the ControlBuilder that
 * styles controls, by default a SkinRegistry made on first use.
 */
class UiManager(val stage: PixiStage) {
    val scale: Float
        get() = stage.stats.uiScale

    var isDark = false
    private val focusManager = UiFocusManager()
    private var overlayController: OverlayController? = null

    /**
     * Made on first read, after this manager is fully built, so the registry can take it.
     */
    val builder: ControlBuilder by lazy { SkinRegistry(this) }

    /**
     * The open overlay gives the UI only a way to close it.
     */
    interface OverlayController {
        fun close()
    }

    /** Null when the stage has no theme or its theme does not set the colour. */
    fun findColor(name: String): Int? = stage.stats.theme?.findColor(name)

    /**
     * Null when the stage has no theme or the theme does not set the alpha.
     */
    fun findAlpha(name: String): Float? = stage.stats.theme?.findAlpha(name)

    /** White when the theme does not set it. */
    fun getColor(name: String): Int = findColor(name) ?: 0xffffff

    fun getFocusManager(): UiFocusManager = focusManager

    fun getOverlayController(): OverlayController? = overlayController

    fun setOverlayController(value: OverlayController?) {
        // Replaces any previous controller without closing it.
        overlayController = value
    }
}
