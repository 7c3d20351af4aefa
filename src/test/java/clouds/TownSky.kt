package clouds

import android.graphics.PixelFormat
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.model.YoModel
import yo.wallpaper.TestSurfaceHolder
import yo.wallpaper.Wallpaper
import java.util.concurrent.TimeUnit

/**
 * Starts the wallpaper on a 720x1280 surface and runs it until the town shows, then lets the
 * landscape play as its host does.
 */
fun startTown(): Wallpaper.Engine {
    // Cleared first so cloud cover left by an earlier test doesn't reach this wallpaper.
    clearWeather()
    val engine = Robolectric.buildService(Wallpaper::class.java).create().get().onCreateEngine() as Wallpaper.Engine
    val holder = TestSurfaceHolder(720, 1280)
    // The surface is created, sized and made visible in the order a wallpaper engine receives
    // these calls.
    engine.onCreate(holder)
    engine.onSurfaceCreated(holder)
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280)
    engine.onVisibilityChanged(true)
    // Two seconds let the town load before it plays.
    idle(2000)
    engine.landscape().setPlay(true)
    idle(40)
    return engine
}

fun Wallpaper.Engine.landscape() = screenManager!!.screen.landscapeController.host.landscape

fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

/** Lets [ms] pass with the frames held back (timers still fire), then draws again. */
fun Wallpaper.Engine.skip(ms: Long) {
    // Pausing the GL view holds the frames while the looper still fires the timers.
    glView.onPause()
    idle(ms)
    glView.onResume()
    idle(40)
}

/**
 * Depth-first. Returns the first instance in child order, including d itself.
 */
fun <T> find(d: DisplayObject, c: Class<T>): T? {
    if (c.isInstance(d)) return c.cast(d)
    if (d is DisplayObjectContainer) for (i in 0 until d.children.size) find(d.getChildAt(i), c)?.let { return it }
    return null
}

/** The first display object of type T on the stage. */
inline fun <reified T> Wallpaper.Engine.dob(): T = find(renderer.stage, T::class.java)!!

/**
 * A part is checked before its children.
 */
fun <T> findPart(p: LandscapePart, c: Class<T>): T? =
    if (c.isInstance(p)) c.cast(p) else p.children.firstNotNullOfOrNull { findPart(it, c) }

/** Takes the shared model's cloud cover back to unreported. */
fun clearWeather() {
    val sky = YoModel.momentModel.weather.sky
    sky.clouds.value = null
    sky.cloudsNext.value = null
    sky.overcastTransitionPhase = 0f
}

/** Sets the weather's cloud cover and overcast phase and tells the landscape. */
fun Wallpaper.Engine.weather(clouds: String, overcastPhase: Float = 0f) {
    val sky = getLandscapeContext().model.weather.sky
    sky.clouds.value = clouds
    sky.overcastTransitionPhase = overcastPhase
    // Setting the values alone does not reach the landscape, so it is told of the change.
    getLandscapeContext().onWeatherChange()
    idle(40)
}
