package clouds

import android.graphics.PixelFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.wallpaper.TestSurfaceHolder
import yo.wallpaper.Wallpaper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScratchSkyTest {
    fun tree(d: DisplayObject, ind: String) {
        if (ind.length > 30) return
        println("$ind${d.javaClass.simpleName} ${d.name} ${d.x},${d.y} vis=${d.isVisible()} a=${d.alpha}")
        if (d is DisplayObjectContainer) for (i in 0 until d.children.size) tree(d.getChildAt(i), "$ind  ")
    }
    @Test
    fun scratch() {
        val service = Robolectric.buildService(Wallpaper::class.java).create().get()
        val engine = service.onCreateEngine() as Wallpaper.Engine
        val holder = TestSurfaceHolder(720, 1280)
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280)
        engine.onVisibilityChanged(true)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val t0 = System.currentTimeMillis()
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        println("60s idle took " + (System.currentTimeMillis() - t0))
        val ctx = engine.getLandscapeContext()
        println("clouds=" + ctx.model.weather.sky.clouds.value + " phase=" + ctx.model.weather.sky.overcastTransitionPhase)
        tree(engine.renderer.stage, "")
    }
}
