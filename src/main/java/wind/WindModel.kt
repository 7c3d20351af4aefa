package wind

import landscapecontext.LandscapeContext
import random.RandomSource
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import time.Timer

/**
 * The wind of a landscape: a breeze of [BASE_SPEED] m/s that gusts while the landscape plays,
 * taking a new strength every [GUST_MS] ms. The context's sky reads [speed].
 */
class WindModel {
    /** Metres per second. */
    var speed = BASE_SPEED
        /**
         * Only ticks change it, so it keeps the last gust once the timer stops.
         */
        private set

    private var context: LandscapeContext? = null
    private val timer = Timer(GUST_MS)

    private val tickListener = object : EventListener<EventBase> {
        // A draw of 0.5 gives 3 × 1.1 = 3.3 m/s; draws from 0 to 1 span 2.1 to 4.5 m/s.
        override fun onEvent(value: EventBase) {
            // Gusts from a third below to a half above the breeze
            speed = BASE_SPEED * (0.7f + 0.8f * RandomSource.nextFloat())
        }
    }

    init {
        timer.onTick.add(tickListener)
    }

    fun attach(context: LandscapeContext) {
        this.context = context
        // The context reads speed from this model.
        context.windModel = this
    }

    fun setPlay(play: Boolean) {
        if (play) timer.start() else timer.stop()
    }

    fun dispose() {
        timer.stop()
        // The listener is removed as well as the timer stopped, so the timer holds no reference to
        // this model.
        timer.onTick.remove(tickListener)
        val context = context ?: return
        // Cleared only while the context still holds this model, so a model attached since is
        // kept.
        if (context.windModel === this) context.windModel = null
        this.context = null
    }

    companion object {
        const val BASE_SPEED = 3f
        const val GUST_MS = 4000L
    }
}
