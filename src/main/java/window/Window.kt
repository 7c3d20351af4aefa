package window

import app.ui.skin.Control
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.PixiStage
import rs.lib.mp.pixi.TextureAtlas
import ui.View
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The app window: its moment model, its view on the stage, the UI atlas, and its states. Becoming
 * active or inactive fires onActivate or onDeactivate; the activation, state and view flags fire
 * their own change events.
 */
open class Window(private val model: MomentModel, view: View, stage: PixiStage) {
    /** The GL view over the window (such as a full-screen landscape); hidden until shown. */
    class GlView {
        val onVisibilityChange = EventDispatcher<Any?>()
        private var visible = false

        fun isVisible(): Boolean = visible

        fun setVisible(value: Boolean) {
            // No event when the visibility stays the same.
            if (visible == value) return
            visible = value
            onVisibilityChange.dispatch(null)
        }
    }

    class Gl {
        val view = GlView()
    }

    class Context(private val view: View, private val stage: PixiStage) {
        private val gl = Gl()

        fun view(): View = view

        fun stage(): PixiStage = stage

        fun gl(): Gl = gl
    }

    class Activation {
        val onChange = EventDispatcher<Any?>()
        private var active = false

        fun isActive(): Boolean = active

        fun setActive(value: Boolean) {
            // No event when the flag stays the same.
            if (active == value) return
            active = value
            onChange.dispatch(null)
        }
    }

    val onActivate = EventDispatcher<Any?>()
    val onDeactivate = EventDispatcher<Any?>()
    val onStateChange = EventDispatcher<Any?>()
    val onViewChange = EventDispatcher<Any?>()
    /**
     * Null until set.
     */
    var uiAtlas: TextureAtlas? = null
    private val context = Context(view, stage)
    private val activation = Activation()
    /**
     * A separate flag from the one in activation; setActive does not touch activation.
     */
    private var active = false
    private var stateActive = false
    private var viewActive = false

    fun getModel(): MomentModel = model

    fun getContext(): Context = context

    /** The window's content, its view. */
    fun getContent(): Control = context.view()

    fun getActivation(): Activation = activation

    fun isActive(): Boolean = active

    fun setActive(value: Boolean) {
        if (active == value) return
        // Each real change fires exactly one of onActivate or onDeactivate.
        active = value
        (if (value) onActivate else onDeactivate).dispatch(null)
    }

    fun isStateActive(): Boolean = stateActive

    fun setStateActive(value: Boolean) {
        if (stateActive == value) return
        // Each real change of a flag fires its event once; setting the same value fires nothing.
        stateActive = value
        onStateChange.dispatch(null)
    }

    fun isViewActive(): Boolean = viewActive

    fun setViewActive(value: Boolean) {
        if (viewActive == value) return
        viewActive = value
        onViewChange.dispatch(null)
    }
}
