/*
 * Drives occasional hiding of the cumulus cloud ticker. A timer with a random delay runs only
 * while clouds are enabled in the landscape context and playback is on, and each firing requests a
 * hide and schedules the next one. Show and hide requests go through runWhenLoaded, which starts
 * the cloud atlas load on first use and runs the action once the atlas reaches the ticker. dispose
 * detaches both listeners and cancels any load in progress.
 */
package clouds

import core.MpRunnable
import core.FloatRange
import landscapecontext.ContextDelta
import random.RandomUtils
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import time.Timer

/**
 * Cloud sky layer animation manager - cumulus clouds
 */
class CumulusCloudController(val cumulusBox: CumulusBox) {

    private var loadTask: TextureAtlasLoadTask? = null

    /**
     * Only the action from the request that starts the load is kept; requests made while the load
     * is running are dropped.
     */
    private var pendingAction: MpRunnable? = null

    private var isEnabled = false

    private var isPlaying = false

    private val timer = Timer(1000)

    private val contextListener = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            val delta = value.delta as ContextDelta

            if (!delta.isChanged) return

            setCloudsActive(cumulusBox.landscapeContext.isCloudsEnabled)
        }
    }

    private val timerListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase?) {
            hideClouds()
            startRandomDelayTimer() // schedule next event
        }
    }

    private val showAction: MpRunnable = object : MpRunnable {
        override fun run() {
            cloudField.ticker.show()
        }
    }

    private val hideAction: MpRunnable = object : MpRunnable {
        override fun run() {
            // Hiding is skipped unless the sky is partly cloudy, fair or mostly cloudy and the
            // field is playing.
            if (!(checkCloudyWeather() && cloudField.isPlay)) return
            cloudField.ticker.hide()
        }
    }

    private val loadListener: Task.Callback = object : Task.Callback {

        override fun onFinish(event: TaskEvent) {
            val t = checkNotNull(loadTask)
            // After dispose cancels the load, or when it fails, the atlas is never applied and the
            // pending action never runs.
            if (t.isCancelled || t.error != null) return
            cloudField.ticker.setAtlas(t.atlas)
            pendingAction?.run()
        }

    }

    private val cloudField: CloudField
        get () = cumulusBox.cloudField

    /**
     * Is weather cloudy
     */
    private fun checkCloudyWeather(): Boolean {
        val clouds = this.cumulusBox.landscapeContext.model.weather.sky.clouds.value
        return clouds == "partlyCloudy" || clouds == "fair" || clouds == "mostlyCloudy"
    }

    private fun runWhenLoaded(action: MpRunnable) {
        val t = loadTask
        if (t == null) {
            loadCloudTexture(action)
            return
        }

        // A request made during loading is not queued. After a failed load, every later request
        // does nothing, because loadTask stays set.
        if (t.isRunning) return

        if (t.error != null) return

        action.run()
    }

    private fun loadCloudTexture(action: MpRunnable) {
        if (loadTask != null) return

        pendingAction = action

        val renderer = cumulusBox.requireStage().renderer
        val t = TextureAtlasLoadTask(renderer,"landscape/sky/amelie_clouds", 4).also {
            it.onFinishCallback = loadListener
            it.start()
        }
        loadTask = t
    }

    private fun startRandomDelayTimer() {
        // Picks a uniform delay of 0 to 2400 seconds, converted to milliseconds; for example, 750
        // seconds gives a period of 750000.
        val delay = RandomUtils.randomFloat(FloatRange(0f, 40f * 60f)) * 1000
        timer.period = delay.toLong()
        timer.start()
    }

    private fun setCloudsActive(value: Boolean) {
        if (isEnabled == value) return
        isEnabled = value
        updateTimerState()
    }

    private fun updateTimerState() {
        val running = isEnabled && isPlaying
        // Nothing happens when the timer state already matches, so a running timer keeps its
        // current delay.
        if (timer.isRunning == running) return
        if (running) startRandomDelayTimer() else timer.stop()
    }

    fun dispose() {
        timer.stop()
        timer.event.remove(this.timerListener)
        cumulusBox.landscapeContext.contextChangeEvent.remove(this.contextListener)
        loadTask?.cancel()
    }

    /**
     * The timer only runs while the landscape is in the play mode
     */
    fun setPlaying(value: Boolean) {
        if (isPlaying == value) return
        isPlaying = value
        updateTimerState()
    }

    fun showClouds() {
        runWhenLoaded(showAction)
    }

    fun hideClouds() {
        runWhenLoaded(hideAction)
    }

    init {
        timer.event.add(this.timerListener)
        val landscapeContext = cumulusBox.landscapeContext
        landscapeContext.contextChangeEvent.add(this.contextListener)
        // Applies the current context state, but the timer still waits for setPlaying(true)
        // because isPlaying starts false.
        setCloudsActive(landscapeContext.isCloudsEnabled)

    }
}
