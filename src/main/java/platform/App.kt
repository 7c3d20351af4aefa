package platform

import android.app.Application
import android.content.Context
import yo.lib.mp.model.YoModel

/**
 * The application; its instance is the context that activities are started from.
 */
class App : Application() {
    val context: Context
        get() = this

    /** The app-wide model. */
    val model: YoModel
        get() = YoModel

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: App? = null

        /**
         * Throws until the application has been created.
         */
        @JvmStatic
        fun getInstance(): App = checkNotNull(instance)
    }
}
