package yo.wallpaper

import android.app.KeyguardManager
import android.content.Context
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.landscape.town.TownLandscape
import app.wallpaper.ScreenManager
import config.AppSettings
import sound.SoundManager
import platform.App
import landscapecontext.LandscapeContext
import rendering.WallpaperRenderer
import rs.lib.mp.pixi.RsEvent
import yo.lib.gl.stage.YoGLSurfaceView
import yo.lib.mp.gl.landscape.core.LandscapeInfo
import yo.lib.mp.gl.landscape.core.LandscapeManifest
import yo.lib.mp.model.YoModel

/**
 * The live wallpaper: each engine draws the town landscape on its surface.
 */
class Wallpaper : WallpaperService() {
    /**
     * Each call gives a new engine with its own GL view and screen.
     */
    override fun onCreateEngine(): WallpaperService.Engine = Engine()

    /**
     * Builds the GL view, its renderer and the screen manager once the surface exists, shows the
     * wait screen and then the town landscape, and hands on size, visibility and offsets.
     */
    inner class Engine : WallpaperService.Engine() {
        lateinit var glView: YoGLSurfaceView
            private set
        lateinit var renderer: WallpaperRenderer
            private set
        var screenManager: ScreenManager? = null
            private set

        /** The home-screen x offset, 0 at the leftmost page and 1 at the rightmost. */
        var scrollRatio = 0f
            private set

        val settings: AppSettings = AppSettings.getInstance()

        private var landscapeContext: LandscapeContext? = null

        /** The engine's one landscape context, created on first use. */
        fun getLandscapeContext(): LandscapeContext {
            // renderer is lateinit from onCreate, so a call before onCreate throws.
            landscapeContext?.let { return it }
            val context = LandscapeContext(YoModel.momentModel, renderer)
            context.soundManager = SoundManager()
            landscapeContext = context
            return context
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            glView = YoGLSurfaceView(this@Wallpaper)
            renderer = glView.renderer
        }

        /** Touches go to the stage, which hands them to the display object under them. */
        override fun onTouchEvent(event: MotionEvent) {
            // Touches before the first surface are dropped, because no screen exists yet.
            if (screenManager == null) return
            renderer.stage.dispatchRsEvent(RsEvent(event.actionMasked, event.x, event.y), event.eventTime)
            // Asks for a frame so the touch's effect gets drawn.
            glView.requestRender()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            glView.surfaceCreated(holder)
            // A recreated surface only reaches the GL view. The screen and landscape built the
            // first time are kept.
            if (screenManager != null) return
            val manager = ScreenManager(this, renderer)
            screenManager = manager
            // The wait screen comes first, so something shows while the landscape loads.
            manager.showWaitScreen()
            val landscape = TownLandscape()
            // Its assets are under landscape/town.
            landscape.info = LandscapeInfo("town", LandscapeManifest())
            manager.showScreen(landscape)
            // The screen is read only after showScreen, once the landscape controller exists.
            App.getInstance().landscapeHost = manager.screen.landscapeController.host
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            glView.surfaceChanged(holder, format, width, height)
            // The GL view is sized before the controller hears the surface is ready.
            screenManager?.let { it.screen.landscapeController.onSurfaceReady() }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // The GL view is told before super, while the holder's surface is still valid.
            glView.surfaceDestroyed(holder)
            super.onSurfaceDestroyed(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // The GL view pauses and resumes even while there is no screen yet.
            if (visible) glView.onResume() else glView.onPause()
            val screen = (screenManager ?: return).screen
            screen.setActive(visible)
            val keyguard = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // The lock state is read fresh on every visibility change.
            screen.setLocked(keyguard.isKeyguardLocked)
            // Applied at once, since a hidden wallpaper draws no frame that would apply it.
            screen.validate()
        }

        override fun onOffsetsChanged(
            xOffset: Float, yOffset: Float, xOffsetStep: Float, yOffsetStep: Float,
            xPixelOffset: Int, yPixelOffset: Int
        ) {
            // Stored even without a screen, so the first screen can read the current offset.
            scrollRatio = xOffset
            screenManager?.let { it.screen.landscapeController.updateScrollRatio() }
        }

        override fun onDestroy() {
            // The screen goes before the context and the GL view it draws with. The null stops
            // late callbacks from reaching it.
            screenManager?.disposeScreen()
            screenManager = null
            landscapeContext?.dispose()
            glView.dispose()
            super.onDestroy()
        }
    }
}
