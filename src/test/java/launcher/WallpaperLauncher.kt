/*
 * Runs the live wallpaper service off a device by handing a nested Robolectric test to JUnit from
 * main. The test creates the service and its engine, then feeds the engine the Android surface and
 * visibility callbacks in the order the system would. It drives frames by advancing the main
 * looper clock and, after each home-screen offset, prints where the landscape view sits. It ends
 * by printing the stage tree and destroying the engine.
 */
package launcher

import android.graphics.PixelFormat
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.wallpaper.TestSurfaceHolder
import yo.wallpaper.Wallpaper
import kotlin.system.exitProcess

/**
 * Starts the live wallpaper on Android as Robolectric hosts it: creates the service and its engine,
 * attaches a surface of the given size, drives frames and home-screen offsets, and prints what the
 * stage shows. Arguments (system property launcher.args): width, height, then the x offsets to
 * scroll through, e.g. "1080 1920 0 0.5 1".
 */
object WallpaperLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnitCore supplies the environment of the Robolectric runner, which a plain main could
        // not; failures print their stack traces, and the exit code is 0 only when the run passed.
        val result = JUnitCore().run(Run::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Run {
        @Test
        fun run() {
            // With no property set, the surface is 1080x1920 and is scrolled to offsets 0, 0.5 and
            // 1.
            val args = (System.getProperty("launcher.args") ?: "1080 1920 0 0.5 1").trim().split(Regex("\\s+"))
            val width = args[0].toInt()
            val height = args[1].toInt()

            val service = Robolectric.buildService(Wallpaper::class.java).create().get()
            val engine = service.onCreateEngine() as Wallpaper.Engine
            val holder = TestSurfaceHolder(width, height)
            // The holder is created, then the surface is created and sized, and only after that is
            // visibility turned on, so the engine has a sized surface when it starts drawing.
            engine.onCreate(holder)
            engine.onSurfaceCreated(holder)
            engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height)
            engine.onVisibilityChanged(true)
            runFrames(100)
            println("Surface ${width}x$height, stage ${engine.renderer.stage.width}x${engine.renderer.stage.height}")
            for (offset in args.drop(2).map { it.toFloat() }) {
                // Android's argument order is x offset, y offset, x step, y step, then the two
                // pixel offsets; an x step of 0.5 means three home pages.
                engine.onOffsetsChanged(offset, 0f, 0.5f, 0f, 0, 0)
                runFrames(10)
                val landscape = engine.screenManager!!.screen.landscapeController.host.landscape
                println("Offset $offset: landscape view x=${landscape.landscapeView.x}")
            }
            println("Stage:")
            printTree(engine.renderer.stage, "  ")
            engine.onVisibilityChanged(false)
            // Hidden before destroyed, as the system does it.
            engine.onDestroy()
            println("Disposed: renderer disposed=${engine.renderer.disposed}")
        }

        private fun runFrames(count: Int) {
            // Each idle advances the looper clock 20 ms, so 100 frames cover two seconds.
            repeat(count) { ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS) }
        }

        private fun printTree(dob: DisplayObject, indent: String) {
            // The indent starts at two spaces and grows by two per level, so at most twelve levels
            // are printed, the stage included.
            if (indent.length > 24) return
            val name = dob.name?.let { " \"$it\"" } ?: ""
            println("$indent${dob.javaClass.simpleName}$name at (${dob.x}, ${dob.y})${if (dob.isVisible()) "" else " hidden"}")
            if (dob is DisplayObjectContainer) {
                for (i in 0 until dob.children.size) printTree(dob.getChildAt(i), "$indent  ")
            }
        }
    }
}
