/*
 * Shows an overcast cloud sheet that fades in with the weather's overcast transition phase, plus a
 * filled rectangle in the light color reaching from the layer bottom down to the sky's bottom
 * level when a horizon level exists. Sky deltas and becoming visible call updateOvercast, which
 * stores the phase, shows the sheet only while the layer is visible and the phase is non-zero, and
 * schedules validation. doValidate then sizes the sheet, sets its two layer speeds from the wind,
 * tints it with ambient light clamped between lightness bounds, and rewrites the cover gradient
 * only when the light color or offset has changed. Play state is passed straight to the sheet.
 */
package app.clouds

import cloudsheet.CloudSheetFactory
import core.Diagnostics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import math.MathUtil
import random.RandomSource
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.color.Hsl
import rs.lib.mp.color.HslUtil
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.FilledRect
import rs.lib.mp.pixi.LayoutUtils
import rs.lib.mp.pixi.PixiTexture
import skymodel.SkyModelDelta
import sky.Sky
import skyobjects.SkyObject

class OvercastLayer(sky: Sky, overcastTexture: PixiTexture) : SkyObject(sky) {
    private val cloudSheet: CloudSheetBase = CloudSheetFactory.create(overcastTexture)
    private var baseForegroundColor = 0
    private var baseBackgroundColor = 0
    private val overcastRect = FilledRect()
    /**
     * Zero means no overcast; it is clamped to 0..1 before use as tint strength.
     */
    private var transitionPhase = 1F
    /**
     * The last gradient offset and light color let doValidate skip rewriting the gradient and
     * revalidating the sheet when nothing changed.
     */
    private var lastGradientOffset: Float = 0f
    private var lastLightColor = 0
    private val hsl = Hsl()

    init {
        cloudSheet.setForegroundTint(this.baseForegroundColor)
        cloudSheet.setBackgroundTint(this.baseBackgroundColor)
        cloudSheet.replaceCoverGradient(cloudSheet.createCoverGradient())
        cloudSheet.isVisible = false
        // The sheet starts hidden and paused until updateOvercast and doContentPlay set it.
        cloudSheet.setPlay(false)
        addChild(cloudSheet)
    }

    /**
     * Example: speedX 2 gives near layer 0 a speed of 3; layer 1 then moves at -9 under
     * "mostlyCloudy", otherwise -18, opposite to layer 0.
     */
    private fun positionClouds(speedX: Float, speedY: Float) {
        val nearSpeedX = speedX * 1.5f
        val nearSpeedY = speedY * 1.5f
        cloudSheet.setLayerSpeed(0, nearSpeedX, nearSpeedY)
        val farSpeedX =
            if ("mostlyCloudy" == sky.model.weather.sky.clouds.value) {
                3 * nearSpeedX
            } else {
                6 * nearSpeedX
            }
        val farSpeedY =
            if ("mostlyCloudy" == sky.model.weather.sky.clouds.value) {
                3.5F * nearSpeedY
            } else {
                2 * nearSpeedY
            }
        cloudSheet.setLayerSpeed(1, -farSpeedX, -farSpeedY)
    }

    private fun updateOvercast() {
        this.transitionPhase = sky.model.weather.sky.overcastTransitionPhase
        val hasOvercast = (this.transitionPhase != 0f)
        this.cloudSheet.isVisible = this.isVisible && hasOvercast
        if (hasOvercast) {
            this.invalidate()
            return
        } else {
            // With no overcast no validation is scheduled, so the rectangle is removed here at
            // once.
            LayoutUtils.addOrRemoveChild(this, this.overcastRect, false)
            return
        }
    }

    override fun onSkyDelta(e: Event) {
        // Deltas are ignored while hidden; doContentVisible catches up when the layer shows again.
        if (!isContentVisible) {
            return
        }

        val skyDelta = e.data as SkyModelDelta
        val delta = skyDelta.modelDelta
        when {
            skyDelta.all -> updateOvercast()
            delta == null -> return
            delta.all || delta.weather || delta.light -> updateOvercast()
        }
    }

    override fun doContentPlay(play: Boolean) {
        cloudSheet.setPlay(play)
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (isVisible) {
            updateOvercast()
        }
    }

    override fun doValidate() {
        val hasHorizon = this.cloudSheet.isVisible && !skyModel.horizonLevel().isNaN()
        LayoutUtils.addOrRemoveChild(this, this.overcastRect, hasHorizon)

        if (hasHorizon) {
            // Horizon-to-bottom distance times pixel scale, cut to whole pixels; example: (120 -
            // 100) * 1.5 gives 30. A negative value is reported and the rectangle keeps its old
            // geometry.
            var extraHeight = ((skyModel.horizonLevel() - skyModel.bottomLevel()) * skyModel.pixelScale()).toInt().toFloat()
            if (extraHeight < 0F) {
                Diagnostics.reportException(IllegalStateException("extraHeight < 0"))
            } else {
                overcastRect.setColor(sky.lightTemperature.color)
                overcastRect.x = 0F
                overcastRect.y = MathUtil.floor(height)
                overcastRect.width = width
                overcastRect.height = extraHeight
            }
        }
        if (!cloudSheet.isVisible) {
            return
        }

        // This local shadows the skyModel property used above.
        val skyModel = skyHost.skyModel
        baseForegroundColor = skyModel.foregroundColor()
        baseBackgroundColor = skyModel.backgroundColor()
        // Adding one before truncating keeps a fractional width or height covered.
        cloudSheet.setViewSize((width + 1F).toInt(), (height + 1F).toInt())
        var windU = sky.windSpeed()
        if (windU.isNaN()) {
            windU = 0F
        }
        // The vertical speed takes a new random share of half the wind speed on every validation.
        positionClouds(windU, windU * 0.5f * RandomSource.nextFloat())
        var ambientLightColor = sky.ambientLight.overcastColor()
        val ambientLightAlpha = 0.8f + 0.2f * skyModel.brightness()
        val minAmbientLightAlpha = skyModel.minLightness()
        // Lightness is clamped between minLightness and 0.8 + 0.2 * brightness; example:
        // brightness 0 caps a lightness of 0.95 at 0.8. The HSL round trip is skipped when the
        // bounds are 0 and 1.
        if (minAmbientLightAlpha != 0f || ambientLightAlpha != 1f) {
            HslUtil.rgbToHsl(ambientLightColor, hsl)
            if (hsl.lightness < minAmbientLightAlpha) {
                hsl.lightness = minAmbientLightAlpha
            }
            if (hsl.lightness > ambientLightAlpha) {
                hsl.lightness = ambientLightAlpha
            }
            ambientLightColor = HslUtil.hslToRgb(hsl)
        }
        val foregroundColor = ColorUtils.multiply(baseForegroundColor, ambientLightColor)
        val backgroundColor = ColorUtils.multiply(baseBackgroundColor, ambientLightColor)
        val progress = min(1F, max(0F, transitionPhase))
        // The foreground reaches only 90% strength at full transition, while the background
        // reaches 100%.
        cloudSheet.setForegroundTint(foregroundColor, 0.9f * progress)
        cloudSheet.setBackgroundTint(backgroundColor, progress)

        val gradient = cloudSheet.coverGradientStops()
        val lightColor = sky.lightTemperature.color
        val verticalOffset = sky.lightTemperature.offsetAt(500F)
        // Changes in offset of 0.01 or less are ignored, so small light shifts do not rebuild the
        // gradient.
        if (abs(lastGradientOffset - verticalOffset) > 0.01F || this.lastLightColor != lightColor) {
            lastGradientOffset = verticalOffset
            lastLightColor = lightColor
            val topStop = gradient[0]
            topStop.setColor(lightColor)
            // The top stop is 80% opaque (alpha 204) at the light offset, and the bottom stop is
            // fully opaque at position 1.
            topStop.setAlpha(255F * 0.8f)
            topStop.setPosition(verticalOffset)
            val bottomStop = gradient[1]
            bottomStop.setColor(lightColor)
            bottomStop.setAlpha(255F)
            bottomStop.setPosition(1F)
            // The sheet is validated after its gradient stops are edited.
            cloudSheet.validate()
        }
    }
}
