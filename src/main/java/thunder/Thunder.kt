package thunder

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.EventDispatcher

/**
 * Runs lightning bolts: [launch] starts a bolt at once, flashes it [FLASH_DELAY_MS] later and
 * finishes it [FLASH_DURATION_MS] after the flash, telling listeners at each step on the main
 * Looper. [reset] drops the bolts under way.
 */
class Thunder {
    val onBoltStart = EventDispatcher<ThunderboltEvent>()
    val onBoltFlash = EventDispatcher<ThunderboltEvent>()
    val onBoltFinish = EventDispatcher<ThunderboltEvent>()
    val onBoltReset = EventDispatcher<ThunderboltEvent>()

    private val handler = Handler(Looper.getMainLooper())
    private val bolts = ArrayList<Thunderbolt>()
    private var nextUin = 1

    fun launch(x: Float): Thunderbolt {
        val bolt = Thunderbolt("bolt_" + nextUin++, x)
        bolts.add(bolt)
        onBoltStart.dispatch(ThunderboltEvent("boltStart", bolt))
        handler.postDelayed({
            if (bolts.contains(bolt)) {
                onBoltFlash.dispatch(ThunderboltEvent("boltFlash", bolt))
                handler.postDelayed({
                    if (bolts.remove(bolt)) onBoltFinish.dispatch(ThunderboltEvent("boltFinish", bolt))
                }, FLASH_DURATION_MS)
            }
        }, FLASH_DELAY_MS)
        return bolt
    }

    fun reset() {
        handler.removeCallbacksAndMessages(null)
        val list = ArrayList(bolts)
        bolts.clear()
        for (bolt in list) onBoltReset.dispatch(ThunderboltEvent("boltReset", bolt))
    }

    fun dispose() {
        handler.removeCallbacksAndMessages(null)
        bolts.clear()
        onBoltStart.removeAll()
        onBoltFlash.removeAll()
        onBoltFinish.removeAll()
        onBoltReset.removeAll()
    }

    companion object {
        const val FLASH_DELAY_MS = 300L
        const val FLASH_DURATION_MS = 400L
    }
}
