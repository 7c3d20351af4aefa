package core

import android.os.Handler
import android.os.Looper
import window.Window

/**
 * Hosts the window and the guides (tutorials) running in it. Host.getDispatcher() posts work to
 * the main thread.
 */
class Host(private val window: Window) {
    private val guides = ArrayList<Any>()

    fun getWindow(): Window = window

    fun register(guide: Any) {
        guides.add(guide)
    }

    fun unregister(guide: Any) {
        guides.remove(guide)
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        fun getDispatcher(): Handler = mainHandler
    }
}
