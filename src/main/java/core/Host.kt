package core

import android.os.Handler
import android.os.Looper
import window.Window

/**
 * Hosts the window the guides (tutorials) run in. Host.getDispatcher() posts work to the main
 * thread.
 */
class Host(private val window: Window) {
    fun getWindow(): Window = window

    /** A stopping guide signs off; the host keeps no list of guides, so nothing is held for it. */
    fun unregister(guide: Any) {
    }

    companion object {
        /**
         * Made on first call, and always bound to the main Looper whatever thread calls.
         */
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        fun getDispatcher(): Handler = mainHandler
    }
}
