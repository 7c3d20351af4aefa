/*
 * Builds a wallpaper engine on a 720×1280 test surface and lets it run until the app's landscape
 * host has a stage. It then loads the UI atlas, puts a View over the landscape view and returns a
 * Window on the moment model. Each looper idle must come before the step that reads what it
 * produced.
 */
package tutorial2

import android.graphics.PixelFormat
import gui.Theme
import landscape.WeatherStage
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import platform.App
import rs.lib.mp.pixi.TextureAtlasLoadTask
import ui.View
import window.Window
import yo.lib.mp.model.YoModel
import yo.wallpaper.TestSurfaceHolder
import yo.wallpaper.Wallpaper
import java.util.concurrent.TimeUnit

/**
 * The wallpaper's landscape with the app's view over it, the UI atlas loaded and a window on it,
 * as the app UI joins them for the tutorials.
 */
object TutorialWindow {
    fun start(): Window {
        // Surface callbacks run in the order the system sends them: engine created, surface
        // created, surface changed, then visible.
        val engine = Robolectric.buildService(Wallpaper::class.java).create().get().onCreateEngine() as Wallpaper.Engine
        val holder = TestSurfaceHolder(720, 1280)
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280)
        engine.onVisibilityChanged(true)
        // Two seconds of looper time let the landscape come up, so the host has a stage to
        // require.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val app = App.getInstance()
        val host = app.landscapeHost
        val stage = host.requireStage() as WeatherStage
        val task = TextureAtlasLoadTask(engine.renderer, "ui", 2).apply { variant = 4 }
        task.start()
        // The atlas task finishes on the looper, so one second must pass before task.atlas is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        stage.setUiAtlas(task.atlas)
        val view = View(host.landscape.landscapeView, Theme(stage.stats))
        host.view = view
        stage.addChild(view)
        // The folder gets a size so a tap at its middle has an area to hit.
        view.getTopBar().getInspectorFolder().setSize(100f, 50f)
        view.setSize(720f, 1280f)
        // Layout runs before returning, so positions the tests read are current.
        view.validate()
        return Window(YoModel.momentModel, view, stage).also { it.uiAtlas = task.atlas }
    }
}
