package yo.lib.mp.gl.landscape.core

import landscapecontext.LandscapeContext
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.thread.ThreadController
import ui.View

/**
 * Holds the landscape on the screen and hands it the context and the size of its area.
 */
class LandscapeHost(val context: LandscapeContext) : DisplayObjectContainer() {
    private var current: Landscape? = null
    private var width = Float.NaN
    private var height = Float.NaN

    /** The landscape shown; set by setLandscape before it is read. */
    val landscape: Landscape
        get() = checkNotNull(current) { "LandscapeHost has no landscape" }

    /** The app's view over the landscape (time controls, messages); set by the app UI. */
    lateinit var view: View

    /** The thread the host's landscape runs on, the renderer's. */
    val threadController: ThreadController
        get() = requireStage().renderer.threadController

    /** Shows value in place of the landscape before, which is disposed. */
    fun setLandscape(value: Landscape) {
        val old = current
        // Passing the same landscape again is a no-op; otherwise it would be disposed and added
        // again.
        if (old === value) return
        old?.dispose()
        current = value
        // Added first, so the landscape is on the host's stage when setContext runs and can
        // initialize there.
        addChild(value)
        // The size is passed before setContext, so the view built during init already gets the
        // viewport.
        if (!width.isNaN()) value.setViewportSize(width, height)
        value.setContext(context)
    }

    fun setSize(width: Float, height: Float) {
        // An unchanged size is skipped, so context.onSizeChange runs only on real changes.
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        current?.setViewportSize(width, height)
        context.onSizeChange()
    }
}
