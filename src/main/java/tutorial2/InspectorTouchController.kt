/*
 * Shows a tutorial hint over the window's top bar: a finger image pointing at the temperature
 * indicator, a localized caption, and a pulsing alpha on the inspector folder. start() captures
 * the top-bar widgets and the timer, subscribes to the moment and the folder tap, then show()
 * builds the visuals and subscribes to layout, stage, indicator and GL-view events. Every one of
 * those events routes into updatePosition() or updateVisibility(), which share the lateinit
 * fields. A tap on the inspector folder records completion and runs hide(), which unsubscribes,
 * removes the visuals and dispatches onFinished; stop() reaches the same teardown directly.
 */
package tutorial2

import app.ui.skin.Indicator
import window.Window
import ui.WeatherFolder
import core.Analytics
import core.Diagnostics
import core.Time
import time.Timer
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import widget.DescriptionText
import settings.Settings
import yo.lib.mp.model.options.GeneralOptions
import kotlin.math.PI
import kotlin.math.abs

class InspectorTouchController(private val win: Window) {
    private var fingerScale = 0f
    private lateinit var fingerImage: DisplayObjectContainer
    private lateinit var descriptionLabel: DescriptionText
    private lateinit var inspectorFolder: WeatherFolder
    private lateinit var indicator: Indicator
    private lateinit var timer: Timer
    /**
     * Dispatched with null at the end of hide(), whether teardown came from the tap or from
     * stop().
     */
    val onFinished = EventDispatcher<EventBase?>()
    private var started = false

    private val onTouchDoneListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            onTouchDone()
        }
    }

    private val onIndicatorListener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase) {
            updatePosition()
        }
    }

    private val onViewAfterLayoutListener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase) {
            updatePosition()
        }
    }

    private val onIndicatorStateListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            updateVisibility()
        }
    }

    private val onStageChangeListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            updatePosition()
        }
    }

    private val onGlVisibilityListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            updateVisibility()
        }
    }

    private val onMomentListener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase) {
            updateVisibility()
        }
    }

    // Pulses the inspector folder alpha between 0.2 and 1 once per second
    private val onPulseListener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase) {
            // The sawtooth position in the second is folded around 0.5 and scaled by 1.6, so at 0
            // ms alpha is 0.5*1.6+0.2 = 1.0, at 250 ms it is 0.25*1.6+0.2 = 0.6, and at 500 ms it
            // bottoms out at 0.2.
            val alpha = abs(Time.currentMillis() % 1000 / 1000f - 0.5f) * 0.8f * 2 + 0.2f
            inspectorFolder.setAlpha(alpha)
        }
    }

    private fun onTouchDone() {
        Analytics.logEvent("tut_inspector_touch_done", null)
        // The completion flag is queued on the timeline rather than written inline, while teardown
        // below happens immediately.
        Time.timeline.add {
            GeneralOptions.tutorialInspectorComplete = true
        }
        hide()
    }

    private fun hide() {
        // The timer is stopped and the folder alpha reset to 1 so the folder is not left at
        // whatever pulse value it had last.
        timer.stop()
        timer.tickEvent.removeEventListener(onPulseListener)
        inspectorFolder.setAlpha(1f)
        val moment = win.getModel().location.moment
        inspectorFolder.onTap.removeEventListener(onTouchDoneListener)
        moment.onChange.removeEventListener(onMomentListener)
        val context = win.getContext()
        val view = context.view()
        val stage = context.stage()
        view.onAfterLayout.removeEventListener(onViewAfterLayoutListener)
        indicator.onLayoutChange.removeEventListener(onIndicatorListener)
        indicator.onStateChange.removeEventListener(onIndicatorStateListener)
        stage.changeEvent.removeEventListener(onStageChangeListener)
        context.gl().view.onVisibilityChange.removeEventListener(onGlVisibilityListener)
        // The parent checks let teardown skip views that are already detached.
        if (fingerImage.parent != null) {
            stage.removeChild(fingerImage)
        }
        if (descriptionLabel.parent != null) {
            descriptionLabel.requireParent().removeChild(descriptionLabel)
        }
        onFinished.dispatch(null)
    }

    private fun updatePosition() {
        // Positioning is skipped while hidden or while the indicator is detached;
        // updateVisibility() calls back here after making the finger visible.
        if (!fingerImage.isVisible) return
        if (indicator.parent == null) return
        val context = win.getContext()
        val stage = context.stage()
        val view = context.view()
        val density = stage.stats.density

        // Validating first makes x, y, width and height reflect the latest layout.
        indicator.validate()
        var tx = indicator.x
        // When mirrored the finger points at the right edge, e.g. x 100 and width 40 give tx 140;
        // otherwise it uses the left edge.
        if (Settings.mirrored) {
            tx = indicator.x + indicator.width
        }
        val ty = indicator.y + indicator.height + 2 * density
        val g = Point(tx, ty)
        // The point is converted from the indicator's parent space to global space and then into
        // the finger's parent space, so the two may sit in different containers.
        indicator.requireParent().localToGlobal(g, g)
        fingerImage.requireParent().globalToLocal(g, g)
        fingerImage.x = g.x
        fingerImage.y = g.y

        // The tilt is 45 degrees, with its sign flipped for mirrored layouts to match the edge
        // chosen above.
        fingerImage.rotation = if (Settings.mirrored) (-PI / 4).toFloat() else (PI / 4).toFloat()
        descriptionLabel.apply()
        // The label is capped at the smaller of stage width minus 10 density units and 300 units;
        // with width 1080 and density 3 that is min(1050, 900) = 900. It is applied again after
        // invalidation so its width reflects the new wrapping before centering.
        val maxWidth = Math.min(stage.width - 10 * density, 300 * density)
        descriptionLabel.getTextField().setMaxWidth(maxWidth)
        descriptionLabel.invalidate()
        descriptionLabel.apply()
        val labelX = (stage.width / 2 - descriptionLabel.width / 2).toInt()
        // The label sits 75 density units below the header; with header height 150 and density 3
        // that gives 150 + 75 + 150 = 375.
        val labelY = (view.getHeader().height + 25 * density).toInt() + (50 * density).toInt()
        descriptionLabel.x = labelX.toFloat()
        descriptionLabel.y = labelY.toFloat()
    }

    private fun show() {
        val context = win.getContext()
        val view = context.view()
        val stage = context.stage()
        val density = stage.stats.density
        // The finger's scale is multiplied by density so its size tracks screen density.
        fingerScale = Scale.current()
        fingerImage = checkNotNull(win.uiAtlas).createImage("finger")
        fingerImage.setPivotX(72f)
        fingerImage.setPivotY(0f)
        fingerImage.setScaleX(fingerScale * density)
        fingerImage.setScaleY(fingerScale * density)

        stage.addChild(fingerImage)

        descriptionLabel = DescriptionText()
        descriptionLabel.setAlphaProperty("alpha")
        descriptionLabel.setColorProperty("color")
        descriptionLabel.setEnabled(false)
        descriptionLabel.setFontStyle(stage.stats.getFonts().defaultStyle)
        descriptionLabel.setTheme(view.getTheme())

        view.addChild(descriptionLabel)

        val s = Settings.localize("Tap the temperature to reveal weather information")

        descriptionLabel.setText(s)

        stage.changeEvent.addEventListener(onStageChangeListener)
        // Positioning runs before the remaining subscriptions; it returns early unless the finger
        // is already visible.
        updatePosition()

        view.onAfterLayout.addEventListener(onViewAfterLayoutListener)
        indicator.onLayoutChange.addEventListener(onIndicatorListener)
        indicator.onStateChange.addEventListener(onIndicatorStateListener)
        context.gl().view.onVisibilityChange.addEventListener(onGlVisibilityListener)
        // The final visibility pass decides whether the finger, caption and pulse timer are shown
        // at all.
        updateVisibility()
    }

    private fun updateVisibility() {
        val moment = win.getModel().location.moment
        val context = win.getContext()
        val view = context.view()
        val topBar = view.getTopBar()
        val gl = context.gl().view
        val inspector = topBar.getInspectorFolder()
        // The hint shows only while the temperature is visible, the inspector is collapsed, the
        // moment is current and the GL view is hidden.
        val visible = indicator.isTemperatureVisible() && !inspector.isExpanded() && moment.isCurrent() && !gl.isVisible()
        // Returning when nothing changed keeps repeated events from restarting the timer or
        // repositioning.
        if (fingerImage.isVisible == visible) return
        fingerImage.setVisible(visible)
        descriptionLabel.setVisible(visible)
        updatePosition()
        // Pulsing runs only while the hint is visible, and the alpha is reset to 1 when it hides.
        timer.setRunning(visible)
        if (!visible) {
            inspectorFolder.setAlpha(1f)
        }
    }

    fun start() {
        // A second start is reported to diagnostics but does not stop the setup from running
        // again.
        if (started) {
            Diagnostics.capture(IllegalStateException("TutorialInspectorTouchController.start() for the second time"))
        }
        started = true

        Analytics.logEvent("tut_inspector_touch_start", null)

        val context = win.getContext()
        val view = context.view()
        // The indicator, folder and timer must be assigned before show(), because show() reaches
        // updatePosition() and updateVisibility(), which read all three.
        indicator = view.getTopBar().getTemperatureIndicator()

        val moment = win.getModel().location.moment
        moment.onChange.addEventListener(onMomentListener)

        inspectorFolder = view.getTopBar().getInspectorFolder()
        inspectorFolder.onTap.addEventListener(onTouchDoneListener)

        timer = Timer(16)
        timer.tickEvent.addEventListener(onPulseListener)
        timer.start()

        show()
    }

    fun stop() {
        hide()
    }
}
