package ui

import app.ui.skin.Control
import app.ui.skin.Indicator
import controls.LiveButton
import gui.Theme
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import timebar.TimeBar
import widget.BlinkAnimation
import widget.DescriptionText
import widget.Layoutable
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.YoModel

/**
 * The app's view over the landscape: header, top bar (temperature indicator and inspector
 * folder), toolbar, time bar panel, time controls (live button, time label) and a message line.
 * onAfterLayout fires after each layout.
 */
class View(val landscapeView: LandscapeView, private val theme: Theme) : Control() {
    class TopBar : Control() {
        private val temperatureIndicator = Indicator()
        private val inspectorFolder = WeatherFolder()

        init {
            addChild(temperatureIndicator)
            addChild(inspectorFolder)
        }

        fun getTemperatureIndicator(): Indicator = temperatureIndicator

        fun getInspectorFolder(): WeatherFolder = inspectorFolder
    }

    /** The time text; it blinks while the time is to be noticed. */
    class TimeLabel : Control() {
        private val blink = BlinkAnimation(this)

        fun getBlink(): Any = blink
    }

    /** Shows the live button while the app's moment is not live; pressing it returns to live. */
    class TimeControls : Control() {
        private val timeLabel = TimeLabel()
        /**
         * The moment is read once, when the controls are made.
         */
        private val moment = YoModel.momentModel.moment
        private val onMomentChange = EventListener<EventBase> { update() }
        /**
         * One live button, made once and shown or hidden by update, so its action listener is
         * added only once.
         */
        private val live = LiveButton().apply { onAction.add(EventListener { moment.setLive() }) }

        /** Null while the moment is live and there is nothing to return to. */
        var liveButton: LiveButton? = null
            set(value) {
                // The old button comes off before the new one goes on, so the control holds at
                // most one.
                field?.let { removeChild(it) }
                field = value
                value?.let { addChild(it) }
            }

        init {
            addChild(timeLabel)
        }

        fun getTimeLabel(): TimeLabel = timeLabel

        override fun doStageAdded() {
            super.doStageAdded()
            live.init()
            // Listens only while on the stage; doStageRemoved drops the listener.
            moment.onChange.add(onMomentChange)
            // Brings the button in step at once, since changes while off the stage were not heard.
            update()
        }

        override fun doStageRemoved() {
            moment.onChange.remove(onMomentChange)
            super.doStageRemoved()
        }

        private fun update() {
            // The null check keeps the button from being removed and re-added on every change
            // while not live.
            if (moment.isLive()) liveButton = null
            else if (liveButton == null) liveButton = live
        }
    }

    class TimeBarPanel : Control() {
        private val timeBar = TimeBar()

        init {
            addChild(timeBar)
        }

        fun getTimeBar(): TimeBar = timeBar
    }

    val onAfterLayout = EventDispatcher<EventBase>()
    private val header = Control()
    private val topBar = TopBar()
    private val toolbar = Layoutable()
    private val timeBarPanel = TimeBarPanel()
    private val timeControls = TimeControls()
    private val message = DescriptionText()

    init {
        // The message is added last.
        for (part in listOf(header, topBar, toolbar, timeBarPanel, timeControls, message)) addChild(part)
        message.setTheme(theme)
        // Hidden until showMessage.
        message.isVisible = false
    }

    fun getHeader(): Control = header

    fun getTopBar(): TopBar = topBar

    fun getToolbar(): Layoutable = toolbar

    fun getTimeBarPanel(): TimeBarPanel = timeBarPanel

    fun getTimeControls(): TimeControls = timeControls

    fun getTheme(): Theme = theme

    /** Shows the text on the message line, fading out over three seconds. */
    fun showMessage(text: String) {
        message.setText(text)
        message.isVisible = true
        // Back to opaque first, so the fade starts from 1 even when an earlier fade is still
        // running.
        message.alpha = 1f
        message.setFadeDuration(3000)
        message.fadeTo(0f)
    }

    override fun doLayout() {
        // The parts stack from the top: header, top bar, toolbar, time bar panel, time controls.
        var y = 0f
        for (part in listOf(header, topBar, toolbar, timeBarPanel, timeControls)) {
            // Validated before it is placed, so its height is current when it moves the next part
            // down.
            part.validate()
            part.y = y
            y += part.height
        }
        message.validate()
        // Centred: a width of 400 and a text 100 wide give x 150.
        message.x = (width - message.width) / 2
        // Right below the time controls; the message does not add to the stack.
        message.y = y
        // Fired once every part is placed, so listeners see the final positions.
        onAfterLayout.dispatch(EventBase("afterLayout"))
    }
}
