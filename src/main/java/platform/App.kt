package platform

import android.app.Application
import android.content.Context
import core.Time
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.thread.ThreadController
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.lib.mp.model.YoModel

/**
 * The application; its instance is the context that activities are started from.
 */
class App : Application() {
    /**
     * The application itself serves as the context, so it is not tied to any activity.
     */
    val context: Context
        get() = this

    /** The app-wide model. */
    val model: YoModel
        get() = YoModel

    /** The main thread controller, on the main Looper. */
    val threadController: ThreadController
        get() = Time.mainThreadController()

    /** The host of the landscape on show; the wallpaper engine sets it when it shows one. */
    lateinit var landscapeHost: LandscapeHost

    /** The UI texture atlas, once a stage's is set (WeatherStage.setUiAtlas). */
    @JvmField
    var uiAtlas: TextureAtlas? = null

    override fun onCreate() {
        super.onCreate()
        // From here on getInstance returns this application; a call before onCreate throws
        // IllegalStateException from checkNotNull.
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
