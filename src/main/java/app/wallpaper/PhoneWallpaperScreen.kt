package app.wallpaper

import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.LayoutUtils
import yo.wallpaper.Wallpaper

/**
 * The phone wallpaper screen: the landscape fills the screen under the dark glass, the status bar
 * shade and the bottom info bar; a tap opens or closes the full-width landscape panel, which
 * pushes the landscape up by its height.
 */
open class PhoneWallpaperScreen(engine: Wallpaper.Engine) : WallpaperScreen(engine) {
    private val tapListener = EventListener<EventBase> {
        // Each tap flips the panel between open and closed.
        landscapePanel.setOpen(!landscapePanel.isOpen)
    }

    /** The landscape has loaded: the wait screen goes. */
    private val loadListener = EventListener<EventBase> {
        // screenManager may be null, and then there is no wait screen to stop.
        engine.screenManager?.waitScreenController?.stop()
    }

    override fun initOverlays() {
        root.addChild(darkGlass)
        LayoutUtils.addChild(hud, topCover, true)
        if (showsInfoBar) LayoutUtils.addChild(hud, infoBar, true)
        inputHandler.onTap.add(tapListener)
        landscapeLoader.onLoad.add(loadListener)
    }

    /**
     * Read by initOverlays; tablets turn it off.
     */
    protected open val showsInfoBar = true

    /** Panel width for a screen [w] wide. */
    protected open fun panelWidth(w: Float): Float = w

    /** Panel height for a screen [h] high: 40%. */
    protected open fun panelHeight(h: Float): Float = (h * 0.4f).toInt().toFloat()

    override fun doLayout() {
        val w = width
        val h = height
        landscapeController.host.setSize(w, h)
        inputHandler.updateSize()
        // Status bar shade, 24 dp high; density turns dp into pixels.
        topCover.setSize(w, 24f * density)
        // 48 dp bar pinned to the bottom edge.
        infoBar.y = h - 48f * density
        infoBar.setSize(w, 48f * density)
        darkGlass.width = w
        darkGlass.height = h
        updateDarkGlass(darkGlass)

        val panelW = panelWidth(w)
        val panelH = panelHeight(h)
        landscapePanel.setSize(panelW, panelH)
        // Whole-pixel left edge: a 1081 px screen with a 768 px panel gives 156.
        landscapePanel.x = ((w - panelW) / 2f).toInt().toFloat()
        val open = landscapePanel.isOpen
        // Plays only while the screen plays and the panel is closed.
        landscape?.setPlay(isPlaying && !open)
        // A closed panel sits just below the bottom edge.
        landscapePanel.y = if (open) h - panelH else h
        // When the panel is open, the landscape moves up by the panel's height.
        setPanelY(if (open) -panelH else 0f)
    }

    override fun doBeforeChildrenDispose() {
        inputHandler.onTap.remove(tapListener)
        landscapeLoader.onLoad.remove(loadListener)
        // The loader is disposed after its listener is removed and before the children go.
        landscapeLoader.dispose()
        super.doBeforeChildrenDispose()
    }
}
