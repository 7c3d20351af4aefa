/*
 * Draws a row of cloud sprites along the bottom of the layer, placed, flipped, scaled and rotated
 * by a seeded random sequence, so one phase value always gives the same arrangement. Sky deltas
 * and becoming visible call updateVisibility, which decides from the current and next cloud values
 * whether clouds show, seeds the phase on first showing and schedules validation. doValidate then
 * lays the sprites out, tints them from the sky's ambient and light colors, and sets the container
 * alpha from brightness. The sprites are built once from the atlas and reused; every layout
 * removes them and adds back only those that fit.
 */
package app.clouds

import rs.lib.mp.color.LightColorUtil
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextureAtlas
import seededrandom.SeedUtil
import seededrandom.SeededIndexSequence
import seededrandom.SeededRandom
import skymodel.SkyModelDelta
import sky.Sky
import skyobjects.SkyObject
import timeutil.TimeUtil

class CloudLayer(sky: Sky, private val atlas: TextureAtlas) : SkyObject(sky) {
    /**
     * NaN means no layout has been seeded; it is reset to NaN on hiding so the next showing picks
     * a new arrangement.
     */
    private var phase = Float.NaN
    private var ambientColor: Int = 0xffffff
    private var lightColor: Int = 0xffffff
    private val container = DisplayObjectContainer()
    private val sprites: Array<Sprite> by lazy {
        createSprites()
    }

    init {
        addChild(container)
    }

    companion object {
        private val spriteNames =
            arrayOf("a1", "b", "c", "c2", "j")
    }

    private fun createSprites(): Array<Sprite> {
        val result = ArrayList<Sprite>()
        for (spriteName in spriteNames) {
            val region =
                atlas.findTextureRegion(spriteName)
            val sprite = Sprite(region)
            // Centring the pivot makes flips and rotation turn about the middle, and makes x and y
            // refer to the sprite's centre.
            sprite.pivotX = sprite.width / 2
            sprite.pivotY = sprite.height / 2
            result.add(sprite)
        }
        return result.toTypedArray()
    }

    private fun tintSprite(sprite: Sprite) {
        // Vertices 0 and 1 get strength 1, vertices 2 and 3 strength 0; a vertical flip swaps the pairs.
        val isReversed = sprite.scaleY < 0
        val offsetY = if (isReversed) 2 else 0
        val sideVertexIndex = if (isReversed) 3 else 1
        val bottomVertexIndex = if (isReversed) 0 else 2
        val farVertexIndex = if (isReversed) 1 else 3

        // The stage's scratchColor buffer is used, so tinting throws if the layer is not on a
        // stage.
        val c = checkNotNull(stage).scratchColor
        LightColorUtil.writeVertexColor(
            c,
            ambientColor,
            lightColor,
            1F
        )
        sprite.setVertexColor(offsetY, c)
        sprite.setVertexColor(sideVertexIndex, c)
        LightColorUtil.writeVertexColor(
            c,
            ambientColor,
            lightColor,
            0F
        )
        sprite.setVertexColor(bottomVertexIndex, c)
        sprite.setVertexColor(farVertexIndex, c)
    }

    /**
     * Example: clouds "overcast", cloudsNext "fair" and a transition phase of 0.5 give visible, as
     * the clouds are coming; at phase 1, or with a next value outside the three, only the current
     * value counts and "overcast" hides them.
     */
    private fun updateVisibility() {
        val weather = sky.model.weather
        val sky = weather.sky
        val clouds = sky.clouds.value
        val cloudsNext = sky.cloudsNext.value
        val isVisibleNow = "fair" == clouds || "partlyCloudy" == clouds || "mostlyCloudy" == clouds
        var isVisible = true
        if (weather.sky.overcastTransitionPhase == 1F || "fair" != cloudsNext && "partlyCloudy" != cloudsNext && "mostlyCloudy" != cloudsNext) {
            isVisible = isVisibleNow
        }
        this.container.isVisible = isVisible
        if (!isVisible) {
            this.phase = Float.NaN
        } else {
            // The phase is seeded only once per visible stretch, so weather and light updates keep
            // the same layout.
            if (this.phase.isNaN()) {
                // The layout phase is seeded from the moment's time.
                val moment = this.sky.model.moment
                val time = moment.getTimeMs()
                val seed = SeedUtil.timeSeed(time, 15F)
                // Adds the fraction of the current local second (0 to 0.999) to the time seed and
                // halves the sum.
                this.phase = (seed + TimeUtil.localTime(time) % 1000L / 1000f) / 2
                invalidate()
                return
            } else {
                invalidate()
                return
            }
        }
    }

    /**
     * Only sprites now in the container are tinted, so this must run after layoutSprites, as
     * doValidate does.
     */
    private fun updateLight() {
        ambientColor = sky.ambientLight.color()
        lightColor = sky.lightTemperature.colorAt(4500F)
        for (i in 0 until this.container.children.size) {
            val sprite = this.container.getChildAt(i) as Sprite
            this.tintSprite(sprite)
        }
    }

    override fun onSkyDelta(e: Event) {
        val skyDelta = e.data as SkyModelDelta
        val delta = skyDelta.modelDelta
        when {
            // Unlike the branches below, this one does not return, but nothing follows the when.
            skyDelta.all -> updateVisibility()
            delta == null -> return
            delta.all || delta.weather -> {
                updateVisibility()
                return
            }
            delta.light -> {
                // Light changes only invalidate; validation relays out with the unchanged phase,
                // so the arrangement stays and only tint and alpha change.
                invalidate()
                return
            }
        }
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (isVisible) {
            updateVisibility()
        }
    }

    override fun doValidate() {
        layoutSprites(this.phase)
        updateLight()
        // Example: brightness 0 gives alpha 0.2, brightness 0.5 gives 0.6.
        container.alpha = 0.2f + 0.8f * skyModel.brightness()
    }

    /**
     * Random values are drawn in a fixed order (scale, two flips, angle, gap, vertical offset), so
     * changing that order changes every layout for a given phase. hpos is a cursor for the left
     * edge of the next sprite.
     */
    fun layoutSprites(phase: Float) {
        this.container.removeChildren()
        val random = SeededRandom(phase)
        val size = sprites.size
        val indexGen = SeededIndexSequence(size, size, size, phase)
        var hpos = 0F
        for (i in 0 until size) {
            val cloudSprite = sprites[indexGen.next()]
            // Scale runs from 1 to 1.4 and is used for both axes, so sprites keep their
            // proportions.
            val scaleX = 1 + 0.4 * random.nextFloat()
            cloudSprite.scaleX = scaleX.toFloat()
            cloudSprite.scaleY = scaleX.toFloat()
            val isHorizontalInverted = random.nextFloat() > 0.5
            val isVerticalInverted = random.nextFloat() > 0.5
            if (isHorizontalInverted) {
                cloudSprite.scaleX = -cloudSprite.scaleX
            }
            if (isVerticalInverted) {
                cloudSprite.scaleY = -cloudSprite.scaleY
            }
            // An angle between -10 and 10 degrees, converted to radians below.
            val angleDegrees = 20 * random.nextFloat() - 10
            cloudSprite.rotation = (Math.PI * angleDegrees / 180).toFloat()
            // The gap runs from -0.2 to 0.8 of the sprite width, so neighbours may overlap by up
            // to a fifth of a width.
            hpos += ((random.nextFloat() - 0.2) * cloudSprite.width).toFloat()
            if (hpos > width) {
                // The loop stops once the cursor passes the layer width, so fewer sprites than the
                // array holds may be placed.
                break
            }
            cloudSprite.x = hpos + cloudSprite.width / 2
            val vpos = -20 - 40 * random.nextFloat()
            // The centre sits half a height above the bottom edge, raised a further 20 to 60
            // units.
            cloudSprite.y = height - cloudSprite.height / 2 + vpos.toFloat()
            this.container.addChild(cloudSprite)
            hpos += cloudSprite.width
            if (hpos > width) {
                break
            }
        }
    }
}
