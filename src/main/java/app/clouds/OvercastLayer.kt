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

/**
 * Overcast sheet that fades in with the overcast transition phase, plus a filled strip covering
 * the gap from the horizon down to the bottom level.
 */
class OvercastLayer(sky: Sky, overcastTexture: PixiTexture) : SkyObject(sky) {
    private val cloudSprite: CloudSheetBase = CloudSheetFactory.create(overcastTexture)
    private var baseForegroundColor = 0
    private var baseBackgroundColor = 0
    private val overcastRect = FilledRect()
    private var transitionPhase = 1F
    private var lastGradientOffset: Float = 0f
    private var lastLightColor = 0
    private val colorTransform = Hsl()

    init {
        cloudSprite.setForegroundColor(this.baseForegroundColor)
        cloudSprite.setBackgroundColor(this.baseBackgroundColor)
        cloudSprite.replaceCoverGradient(cloudSprite.createCoverGradient())
        // The sheet stays hidden until updateOvercast sees a nonzero transition phase.
        cloudSprite.isVisible = false
        cloudSprite.setPlay(false)
        addChild(cloudSprite)
    }

    private fun positionClouds(speedX: Float, speedY: Float) {
        val nearSpeedX = speedX * 1.5f
        val nearSpeedY = speedY * 1.5f
        cloudSprite.setLayerSpeed(0, nearSpeedX, nearSpeedY)
        val farSpeedX =
            if ("mostlyCloudy" == sky.model.weather.sky.clouds.value) {
                // With a near speed of 3, the far layer moves at 9 for mostlyCloudy and 18
                // otherwise; the sign flips it to the opposite direction.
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
        cloudSprite.setLayerSpeed(1, -farSpeedX, -farSpeedY)
    }

    private fun updateOvercast() {
        this.transitionPhase = sky.model.weather.sky.overcastTransitionPhase
        val value = (this.transitionPhase != 0f)
        this.cloudSprite.isVisible = this.isVisible && value
        if (value) {
            this.invalidate()
            return
        } else {
            LayoutUtils.addOrRemoveChild(this, this.overcastRect, false)
            return
        }
    }

    override fun onSkyDelta(e: Event) {
        // Deltas are ignored while hidden; doContentVisible catches up when the layer is shown
        // again.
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
        cloudSprite.setPlay(play)
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (isVisible) {
            updateOvercast()
        }
    }

    override fun doValidate() {
        val hasHorizon = this.cloudSprite.isVisible && !skyModel.horizonLevel().isNaN()
        LayoutUtils.addOrRemoveChild(this, this.overcastRect, hasHorizon)

        if (hasHorizon) {
            // Pixel gap from the horizon to the bottom level, cut to whole pixels. When it is
            // negative, it is reported and the strip keeps its previous geometry.
            var extraHeight = ((skyModel.horizonLevel() - skyModel.bottomLevel()) * skyModel.pixelScale()).toInt().toFloat()
            val panEnabled = extraHeight < 0F
            if (panEnabled) {
                Diagnostics.reportException(IllegalStateException("extraHeight < 0"))
            } else {
                overcastRect.setColor(sky.lightTemperature.color)
                overcastRect.x = 0F
                overcastRect.y = MathUtil.floor(height)
                overcastRect.width = width
                overcastRect.height = extraHeight
            }
        }
        if (!cloudSprite.isVisible) {
            return
        }

        val skyModel = skyHost.skyModel
        baseForegroundColor = skyModel.foregroundColor()
        baseBackgroundColor = skyModel.backgroundColor()
        // The +1 before truncating covers fractional sizes; a width of 100.4 gives 101.
        cloudSprite.setSize((width + 1F).toInt(), (height + 1F).toInt())
        var windU = sky.windSpeed()
        // A NaN wind speed is treated as calm.
        if (java.lang.Float.isNaN(windU)) {
            windU = 0F
        }
        positionClouds(windU, windU * 0.5f * RandomSource.nextFloat())
        var ambientLightColor = sky.ambientLight.overcastColor()
        val ambientLightAlpha = 0.8f + 0.2f * skyModel.brightness()
        val minAmbientLightAlpha = skyModel.minLightness()
        // A minimum of 0 and a maximum of 1 would clamp nothing, so the HSL round trip is skipped.
        // If the minimum exceeds the maximum, the maximum wins because it is applied second.
        if (minAmbientLightAlpha != 0f || ambientLightAlpha != 1f) {
            HslUtil.rgbToHsl(ambientLightColor, colorTransform)
            if (colorTransform.lightness < minAmbientLightAlpha) {
                colorTransform.lightness = minAmbientLightAlpha
            }
            if (colorTransform.lightness > ambientLightAlpha) {
                colorTransform.lightness = ambientLightAlpha
            }
            ambientLightColor = HslUtil.hslToRgb(colorTransform)
        }
        val foregroundColor = ColorUtils.multiply(baseForegroundColor, ambientLightColor)
        val backgroundColor = ColorUtils.multiply(baseBackgroundColor, ambientLightColor)
        // Phase is clamped to [0, 1]; the foreground tint never exceeds 0.9.
        val progress = min(1F, max(0F, transitionPhase))
        cloudSprite.setForegroundTint(foregroundColor, 0.9f * progress)
        cloudSprite.setBackgroundTint(backgroundColor, 1F * progress)

        val gradient = cloudSprite.coverGradient()
        val lightColor = sky.lightTemperature.color
        val verticalOffset = sky.lightTemperature.offsetAt(500F)
        // The gradient is rebuilt only when the offset moves by more than 0.01 or the light colour
        // changes.
        if (abs(lastGradientOffset - verticalOffset) > 0.01F || this.lastLightColor != lightColor) {
            lastGradientOffset = verticalOffset
            lastLightColor = lightColor
            val v0 = gradient[0]
            v0.setColor(lightColor)
            v0.setAlpha(255F * 0.8f)
            v0.setPosition(verticalOffset)
            val v1 = gradient[1]
            v1.setColor(lightColor)
            v1.setAlpha(255F)
            v1.setPosition(1F)
            // Validation applies the edited gradient stops.
            cloudSprite.validate()
        }
    }
}
