/*
 * Spins a windmill wheel on each ticker frame at a speed taken from the sun angle, and tints the
 * wheel by distance and current light. Attaching subscribes the tick listener, looks up the wheel
 * and its optional body and light children, then runs update; detaching unsubscribes. Context
 * changes that cover everything or the size recompute speed and tint, while light-only changes
 * just retint.
 */
package app.landscape.parts

import landscapecontext.ContextDelta
import landscapecontext.LandscapeContext
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.LayoutUtils
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.parts.TapGroundPart
import kotlin.math.PI

class WindmillPart : LandscapePart {
    private lateinit var wheel: DisplayObject
    private var wheelBody: DisplayObject? = null
    private var wheelLight: DisplayObject? = null
    /**
     * Amount added to wheel.rotation per second of ticker time; its sign follows the sun angle.
     */
    private var rotationSpeed: Float
    private val colorTransform = ColorUtils.identityTransform()

    constructor(path: String, distance: Float) : super(path) {
        rotationSpeed = 0f

        this.distance = distance
        add(TapGroundPart("base", distance))
    }

    override fun doAttach() {
        context.stage.ticker.tickEvent.add(tickListener)

        // The wheel child is required, since a missing one makes this cast fail; body and light
        // are looked up only when the wheel is a container, and otherwise stay null.
        wheel = container.getChildByNameOrNull("wheel") as DisplayObject
        if (wheel is DisplayObjectContainer) {
            wheelBody = (wheel as DisplayObjectContainer).getChildByNameOrNull("body")
            wheelLight = (wheel as DisplayObjectContainer).getChildByNameOrNull("light")
        }
        update()
    }

    override fun doDetach() {
        context.stage.ticker.tickEvent.remove(tickListener)
    }


    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.size) {
            update()
            return
        }
        if (delta.light) {
            updateLight()
        }
    }

    private val tickListener : EventListener<rs.lib.mp.event.EventBase> = object: EventListener<rs.lib.mp.event.EventBase> {
        override fun onEvent(e: rs.lib.mp.event.EventBase) {
            // Ticker delta is divided by 1000, so the rotation step scales with elapsed seconds
            // and the spin rate does not depend on frame rate.
            val secPerFrame = context.stage.ticker.deltaTime / 1000F
            val offsetDegrees = rotationSpeed * secPerFrame
            wheel.rotation = wheel.rotation + offsetDegrees
        }
    }

    fun update() {
        var angleDegrees = context.sunAngle()
        // Wheel speed grows with the square of the sun angle and keeps its sign
        rotationSpeed = (angleDegrees * angleDegrees * PI / 180f).toFloat()
        // For a sun angle of 30 the speed is 30*30*PI/180, about 15.7; at -30 the square gives the
        // same 15.7, which is negated here so the wheel turns the other way.
        if (angleDegrees < 0) {
            rotationSpeed = -rotationSpeed
        }
        updateLight()
    }

    fun updateLight() {
        LandscapeContext.updateColorTransform(context, colorTransform, distance)
        // Without a body child the tint goes on the whole wheel.
        LayoutUtils.setColorTransform(wheelBody ?: wheel, colorTransform)
        if (wheelLight != null) {
            // The light shows only at night and gets its own "light" variant of the color
            // transform, requested before and applied after the update.
            wheelLight!!.visible = context.weather.isNight()
            if(wheelLight!!.visible) {
                val colorTransform = wheelLight!!.requestColorTransform()
                LandscapeContext.updateColorTransform(context, colorTransform, distance, "light")
                wheelLight!!.applyColorTransform()
            }
        }
    }
}
