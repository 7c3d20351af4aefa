package app.wallpaper

import yo.wallpaper.Wallpaper

/**
 * The tablet wallpaper screen: as on phones, without the bottom info bar, and with a panel at
 * most 480 dp wide, centred, and 30% of the screen high.
 */
class TabletWallpaperScreen(engine: Wallpaper.Engine) : PhoneWallpaperScreen(engine) {
    override val showsInfoBar = false

    /**
     * At most 480 dp: at density 2, a 1600 px screen gives 960.
     */
    override fun panelWidth(w: Float): Float = minOf(w, 480f * density)

    /**
     * 30%, truncated to whole pixels.
     */
    override fun panelHeight(h: Float): Float = (h * 0.3f).toInt().toFloat()
}
