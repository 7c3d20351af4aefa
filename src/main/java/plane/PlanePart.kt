/*
 * Loads a plane symbol from the planes sprite tree and drives it as a landscape actor. doAttachDob
 * builds the Actor and caches its named child pieces, doAttach starts per-frame ticking, and
 * doDetach and doDetachDob undo both. Each tick blinks the top light, advances the actor and
 * advances any Script set through setScript. updateLight recolours the body and lights for
 * distance and night, and runs again whenever the actor flips or the time or weather changes.
 */
package plane

import settings.GlobalSettings
import core.Log
import timeutil.TimeUtil
import text.StringUtil
import landscapecontext.ContextDelta
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.LayoutUtils
import rs.lib.mp.pixi.PixiStage
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.core.LandscapePart

class PlanePart(private val symbolId: String) : LandscapePart() {
    private lateinit var body: Sprite
    private var top: DisplayObject? = null
    private var shadow: DisplayObject? = null
    private var topLight: DisplayObject? = null
    private var tailSpot: DisplayObject? = null
    private var cabinLight: Sprite? = null
    private lateinit var closeWingLight: Sprite
    /**
     * Assigned only in doAttachDob after the symbol loads. Reading it earlier throws; the tick
     * listener and updateLight run only once it is set.
     */
    lateinit var actor: Actor
        private set
    private var script: Script? = null
    /**
     * Re-running updateLight on each flip swaps the wing light between green and red.
     */
    private val flipListener: EventListener<EventBase> = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase) {
            updateLight()
        }
    }
    private val tickListener: EventListener<EventBase> = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase) {
            // Despite its name, this is the ticker's time value, and it is passed as-is to both
            // the actor and the script.
            val delta = context.stage.ticker.time

            // blink the top light
            if (!GlobalSettings.hideBlink) {
                val lampMc = checkNotNull((actor.content as DisplayObjectContainer).getChildByNameOrNull("topLight_mc"))
                // Scaled wall-clock milliseconds within the current second. With timeScale 1, the
                // lamp is visible for the first 50 ms of each 1000, so it flashes for about 5% of
                // the time.
                val msInSecond = System.currentTimeMillis().toDouble() / TimeUtil.timeScale % 1000
                lampMc.setVisible(msInSecond < 50.0)
            }
            // The actor ticks before the script, so the script sees the actor's state for this
            // frame.
            actor.tick(delta)
            script?.tick(delta)
        }
    }

    /**
     * The skin container is optional, and a plane without one is left unchanged.
     */
    fun flipSkinLabels() {
        val skinGc = (actor.content as DisplayObjectContainer).getChildByNameOrNull("skin") as? DisplayObjectContainer
        if (skinGc != null) {
            flipLabels(skinGc)
        }
    }

    /**
     * Walks the whole subtree depth-first. Every "label" gets scaleX 1 when the actor is flipped
     * and -1 otherwise; for a "tailLabel", its inner "label" child is set, or the tailLabel itself
     * if it has none.
     */
    private fun flipLabels(dc: DisplayObjectContainer) {
        for (child in dc.children) {
            if (child.name == "label") {
                child.setScaleX(if (actor.isFlipX()) 1.0f else -1.0f)
            }
            if (child.name == "tailLabel") {
                // The inner "label" is also reached again by the recursion below and set to the
                // same value.
                val tailLabelMc = (child as DisplayObjectContainer).getChildByNameOrNull("label") ?: child
                tailLabelMc.setScaleX(if (actor.isFlipX()) 1.0f else -1.0f)
            }
            if (child is DisplayObjectContainer) {
                flipLabels(child)
            }
        }
    }

    override fun doAttach() {
        // Removed again in doDetach, so ticks run only while attached with a loaded symbol.
        if (dob != null) context.stage.ticker.tickEvent.add(tickListener)
    }

    override fun doAttachDob() {
        // The grandparent must be a PlanesPart; it supplies the shared sprite tree and the layer
        // the actor is added to.
        val planesPart = checkNotNull(parent).parent as PlanesPart
        val spriteTree = planesPart.spriteTree ?: throw RuntimeException("PlanePart exists while planes sprite-tree is not loaded yet")
        val dob = spriteTree.loadDob(symbolId)
        // On failure, both dob and actor stay unset. That is why doAttach, doDetachDob and
        // updateLight all check dob.
        if (dob == null) {
            Log.i("PlanePart.doAttachDob() failed to create dob, symbolId=$symbolId")
            return
        }
        actor = Actor(dob)
        // Back-reference so code holding only the Actor can reach this part.
        actor.data = this
        val container = dob as DisplayObjectContainer
        this.dob = dob
        body = spriteTree.addChildFromKey(container, "body_mc") as Sprite
        top = spriteTree.addChildFromKey(container, "top")
        topLight = spriteTree.addChildFromKey(container, "topLight_mc")
        tailSpot = spriteTree.addChildFromKey(container, "tailSpot_mc")
        cabinLight = spriteTree.addChildFromKey(container, "cabinLight_mc") as Sprite?
        closeWingLight = spriteTree.addChildFromKey(container, "closeWingLight_mc") as Sprite
        // toggle the top light visibility
        val lampMc = checkNotNull(spriteTree.addChildFromKey(container, "topLight_mc"))
        lampMc.setVisible(!lampMc.isVisible())
        // The actor takes its width from the body sprite, not from the whole symbol.
        actor.setWidth(body.getWidth())
        val planesLayer = planesPart.container
        planesLayer.addChild(actor)
        // initially lights are turned off
        closeWingLight.setVisible(false)
        cabinLight?.setVisible(false)
        actor.onFlipX.add(flipListener)
        updateLight()
    }

    override fun doDetach() {
        context.stage.ticker.tickEvent.remove(tickListener)
        script?.cancel()
        script = null
    }

    override fun doDetachDob() {
        // A symbol that failed to load left no dob; a loaded one must still be in a display tree.
        val dob = dob ?: return
        val parent = checkNotNull(dob.parent)
        parent.removeChild(dob)
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        if (delta.time || delta.weather) {
            updateLight()
        }
    }

    override fun doPlay(play: Boolean) {
        script?.setPlay(play)
    }

    /**
     * Same PlanesPart lookup as doAttachDob, but it fails through requireParent when there is no
     * parent.
     */
    fun getPlanesPart(): PlanesPart {
        return requireParent().parent as PlanesPart
    }

    /**
     * True for any symbolId that starts with "Boing1".
     */
    val isBoing: Boolean
        get() = StringUtil.startsWith(symbolId, "Boing1")

    /**
     * Cancels any running script first, so at most one script drives the plane. The new script
     * inherits the current play state before it starts.
     */
    fun setScript(script: Script) {
        this.script?.cancel()
        this.script = script
        script.setPlay(isPlay())
        script.start()
    }

    fun setShadow(shadow: DisplayObject?) {
        this.shadow = shadow
    }

    /**
     * Does nothing before attachment or when the symbol failed to load, since actor would be
     * unset.
     */
    fun updateLight() {
        if (!isAttached || dob == null) {
            return
        }
        val gc = (actor.content as DisplayObjectContainer)
        val isNight = context.weather.isNight()
        // The body, top, shadow and skin share trunkBase, while the lights use skinBase with the
        // "light" variant.
        setDistanceColorTransform(body, trunkBase)
        val top = top
        if (top != null) {
            setDistanceColorTransform(top, trunkBase)
        }
        val shadow = shadow
        if (shadow != null) {
            setDistanceColorTransform(shadow, trunkBase)
        }
        gc.getChildByNameOrNull("skin")?.let {
            setDistanceColorTransform(it, trunkBase)
        }

        // build skin color transform to be applied to lights
        val matrix = PixiStage.getMatrixPool().obtainArray()
        context.applyDistanceColorTransform(matrix, skinBase, "light")
        val topLight = topLight
        if (topLight != null) {
            topLight.setVisible(isNight)
            if (isNight) {
                LayoutUtils.applyColorMatrix(topLight, matrix)
            }
        }
        val tailSpot = tailSpot
        if (tailSpot != null) {
            tailSpot.setVisible(isNight)
            // The tail spot is shown only at night, but its light_mc and mask_mc children are
            // always hidden here.
            val tailSpotGc = tailSpot as DisplayObjectContainer
            val spotMc = checkNotNull(tailSpotGc.getChildByNameOrNull("light_mc"))
            val maskMc = checkNotNull(tailSpotGc.getChildByNameOrNull("mask_mc"))
            spotMc.setVisible(false)
            maskMc.setVisible(false)
        }
        val cabinLight = cabinLight
        if (cabinLight != null) {
            cabinLight.setVisible(isNight)
            if (isNight) {
                setDistanceColorTransform(cabinLight, skinBase, "light")
            }
        }
        closeWingLight.setVisible(isNight)
        // Green when not flipped, red when flipped.
        var color = 0x00ff00
        if (actor.isFlipX()) {
            color = 0xff0000
        }
        val wingLightMatrix = PixiStage.getMatrixPool().obtainArray().apply {
            ColorUtils.fill(this, color)
        }
        // Multiplying the flat wing colour by the distance "light" matrix tints the wing light the
        // same way as the other lights.
        ColorUtils.multiply(wingLightMatrix, matrix)
        LayoutUtils.applyColorMatrix(closeWingLight, wingLightMatrix)
    }

    companion object {
        private const val skinBase = 200f
        private const val trunkBase = 200f
    }
}
