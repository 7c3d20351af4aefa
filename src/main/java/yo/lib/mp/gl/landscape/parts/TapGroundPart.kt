/*
 * Draws a ground part at a fixed distance whose colour follows season and light, and can
 * re-dispatch taps through onTap. On attach, a container dob may be made interactive with a hit
 * rect and tap listener, and is then recoloured. Context changes that touch all or light recolour
 * it again. A child named snow_mc or snow gets the snow material, shown in winter or always,
 * beside a body child; without such a child, the whole dob takes the chosen material.
 */
package yo.lib.mp.gl.landscape.parts

import landscapecontext.ContextDelta

import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.gl.display.TapListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiEvent
import rs.lib.mp.pixi.Rect

import yo.lib.mp.gl.landscape.core.LandscapePart

open class TapGroundPart : LandscapePart {

    /**
     * Applied on attach only when interactive.
     */
    var hitRect: Rect? = null

    @JvmField
    var interactive = false

    var snowAlways = false

    @JvmField
    var snowInWinter = false

    val onTap = EventDispatcher<PixiEvent>()

    private val tapListener = TapListener()

    private val handleTap = object: TapListener.Handler {
        override fun handle(e: PixiEvent) {
            onTap.dispatch(e)
        }
    }

    var material = "ground"

    constructor(name: String, distance: Float) : super(name) {
        super.setDistance(distance)
    }

    /**
     * Only a container dob gets interactivity; a null dob also skips the update.
     */
    override fun doAttach() {
        val dob = this.dob ?: return
        if (dob is DisplayObjectContainer) {
            dob.setInteractive(interactive)
            if (interactive) {
                val hitRect = this.hitRect
                if (hitRect != null) {
                    dob.setHitRect(hitRect)
                }
                tapListener.attach(dob, handleTap)
            }
        }

        doUpdate()
    }

    /**
     * Detaches only when interactive, matching doAttach.
     */
    override fun doDetach() {
        if (interactive) {
            tapListener.detach()
        }
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.all || delta.light) {
            doUpdate()
        }
    }

    /**
     * With snowInWinter in winter, or with snowAlways, material becomes "snow"; that choice is
     * used only when no snow child exists.
     */
    protected open fun doUpdate() {
        val snowMaterial = "snow"

        var material = this.material
        if (snowAlways || (snowInWinter && context.getSeasonState().getSeasonId() == "winter")) {
            material = snowMaterial
        }

        val container = getContainer()
        val snowMc = container.getChildByNameOrNull("snow_mc")
            ?: container.getChildByNameOrNull("snow")

        if (snowMc != null) {
            // When a snow child exists, body_mc or body must exist too, or the cast fails.
            val bodyMc =
                container.getChildByNameOrNull("body_mc")
                    ?: container.getChildByNameOrNull("body") as DisplayObject

            val snowAvailable = context.getSeasonState().getSeasonId() == "winter"
            val snowVisible = snowAlways || snowAvailable
            snowMc.setVisible(snowVisible)
            // The body keeps its default distance colour in both branches; only the snow child
            // gets the snow material.
            if (snowAlways || snowAvailable) {
                setDistanceColorTransform(snowMc, distance, snowMaterial)
                setDistanceColorTransform(bodyMc, distance)
            }
            else {
                setDistanceColorTransform(bodyMc, distance)
            }
        }
        else {
            val dob = checkNotNull(this.dob)
            val ct = dob.requestColorTransform()
            context.applyDistanceColorTransform(ct, distance, material)
            dob.applyColorTransform()
        }
    }
}
