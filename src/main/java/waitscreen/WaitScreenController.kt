/*
 * Builds the wait screen once, in the constructor: a container holding a full-stage colour quad
 * and a title text field, added on top of the renderer's stage. Each stage change event and each
 * new title calls layout, which stretches the quad over the stage and centres the title. stop
 * detaches the size listener, disposes the container and requests a render so the screen
 * disappears. After stop, isRunning is false, and further stop calls return at once.
 */
package waitscreen

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.ColorQuad
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import text.FontStyle
import text.TextField
import text.TextFieldFactory
import units.Units

/**
 * Covers the renderer's stage with a dark screen and a centred [title] until [stop] is called.
 */
class WaitScreenController(private val renderer: MpPixiRenderer) {
    private val screen = DisplayObjectContainer()
    private val background = ColorQuad()
    private val titleField: TextField
    private var stopped = false

    var title: String = ""
        set(value) {
            field = value
            titleField.text = value
            layout()
        }

    /**
     * This must stay above the init block: Kotlin runs property initializers and init blocks in
     * source order, so the listener must exist before init adds it to the stage's change event.
     */
    private val sizeListener = EventListener<Any?> { layout() }

    init {
        val stage = renderer.stage
        screen.name = "waitScreen"
        for (i in 0..3) background.setVertexColor(i, 0xff1a2a3a.toInt())
        screen.addChild(background)
        titleField = TextFieldFactory.createTextField(stage.renderContext, FontStyle(0xffffff, Units.dpToPx(20.0)))
        screen.addChild(titleField)
        stage.addChild(screen)
        stage.changeEvent.add(sizeListener)
        layout()
    }

    val isRunning: Boolean
        get() = !stopped

    /** Removes the wait screen; later calls do nothing. */
    fun stop() {
        if (stopped) return
        stopped = true
        renderer.stage.changeEvent.remove(sizeListener)
        screen.dispose()
        renderer.requestRender()
    }

    private fun layout() {
        val stage = renderer.stage
        val w = stage.width.toFloat()
        val h = stage.height.toFloat()
        background.width = w
        background.height = h
        // Centred offsets are cut to whole pixels, e.g. a 1080 wide stage and a 301 wide title
        // give 389.5, placed at 389.
        titleField.x = ((w - titleField.width) / 2f).toInt().toFloat()
        titleField.y = ((h - titleField.height) / 2f).toInt().toFloat()
    }
}
