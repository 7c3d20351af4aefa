package clouds

import landscapecontext.ContextDelta
import landscapecontext.LandscapeContext
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.TextureAtlas

/**
 * Box of the cumulus clouds: holds the [cloudField] made from the cloud atlas, sized to the box,
 * and the [controller] that shows and hides the clouds by weather while the landscape plays. The
 * field takes the landscape's wind and its light at the box's [distance].
 */
class CumulusBox(val landscapeContext: LandscapeContext, atlas: TextureAtlas, private val distance: Float) : GlContainer() {
    val cloudField = CloudField(atlas, "cloud", MAX_CLOUD_COUNT)
    /**
     * Declared after cloudField, so the field exists when the controller is built with this box.
     */
    val controller = CumulusCloudController(this)

    private val contextListener = EventListener<DeltaEvent> { e ->
        val delta = e.delta as ContextDelta
        if (delta.all || delta.weather) updateWind()
        if (delta.all || delta.light) updateLight()
    }

    init {
        name = "CumulusBox"
        addChild(cloudField)
        // Wind and light are applied once now, then follow context changes.
        updateWind()
        updateLight()
        landscapeContext.contextChangeEvent.add(contextListener)
    }

    private fun updateWind() {
        // With no wind model the field keeps its last wind.
        val wind = landscapeContext.windModel ?: return
        // At z 1000, a 6 m/s wind gives a scale of 2.
        cloudField.setWindStrength(wind.speed, WIND_FACTOR)
    }

    private fun updateLight() {
        // Writes the light for the box's distance into the field's transform, which the next line
        // applies.
        landscapeContext.applyDistanceColorTransform(cloudField.cloudColorTransform, distance, "ground")
        cloudField.applyColorTransform()
    }

    /** Playing shows the clouds; the controller's timer hides them in cloudy weather. */
    fun setPlay(value: Boolean) {
        cloudField.isPlay = value
        controller.setPlaying(value)
        // Stopping leaves the clouds as they are; only starting shows them.
        if (value) controller.showClouds()
    }

    override fun doLayout() {
        cloudField.setSize(width, height)
    }

    override fun doDispose() {
        // Unhooked first, so no context change reaches a disposed controller.
        landscapeContext.contextChangeEvent.remove(contextListener)
        controller.dispose()
        super.doDispose()
    }

    companion object {
        /** Cloud textures in the atlas, named cloud0 to cloud5. */
        private const val MAX_CLOUD_COUNT = 6

        /** A cloud's scale is wind * factor / z: at the field's nearest z, 1000, a 3 m/s wind gives 1. */
        private const val WIND_FACTOR = 1000f / 3f
    }
}
