package stats

import android.content.res.Resources
import gui.Theme
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiStage
import widget.Metrics

/**
 * Display metrics of a stage: the screen density, the scale UI is drawn at (the density), the
 * installed UI theme and an optional statistics panel shown on the stage.
 */
class Stats(val stage: PixiStage) : Metrics() {
    /** Pixels per density-independent pixel of the screen. */
    override val density: Float = Resources.getSystem().displayMetrics.density

    /** Scale of UI drawing; UI sizes are given in dp. */
    override val uiScale: Float
        get() = density

    /**
     * Set only through installTheme; null until then and after dispose.
     */
    var theme: Theme? = null
        private set

    /** A statistics panel on the stage, disposed with the screen. */
    var panel: DisplayObject? = null

    fun installTheme(value: Theme) {
        theme = value
    }

    fun dispose() {
        // Clears both; theme reads null until installTheme is called again.
        panel = null
        theme = null
    }
}
