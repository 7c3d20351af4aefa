/*
 * Keeps a field of horizontally drifting cloud sprites inside a child layer whose origin sits at
 * the bottom centre of the field, so clouds live at negative y and at x from minus to plus half
 * the width. Setters such as density, the offsets and the cloud alpha only record a value and
 * clear a validity flag. doValidate applies them later by resizing the cloud set, fading a subset
 * of visible clouds and reapplying the colour transform. Clouds are recycled through a pool whose
 * leading entries are the clouds in use, and tick moves each in-use cloud by speed scaled with its
 * pseudo depth, wrapping it across the edges.
 */
package clouds

import core.FloatRange
import core.Log
import core.Diagnostics
import core.RuntimeConfig
import math.MathUtil.isEqual
import random.RandomSequence
import random.RandomSource
import rs.lib.mp.color.ColorTransformUtils
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.TextureAtlas
import util.TextUtil

class CloudField constructor(
    private val atlas: TextureAtlas,
    private val textureNamePrefix: String,
    maxCloudCount: Int
) : GlContainer() {

    /**
     * Density of clouds, from 0 to 1.5
     */
    var density = 0.5f
        set(value) {
            // Out-of-range values are logged and dropped, so the current density and layout stay
            // unchanged.
            if (value < 0 || value > 1.5f) {
                Log.i("Illegal argument value, density = ${value}")
                return
            }

            if (field == value) return

            field = value
            // A false valid flag means an update is pending; doValidate sets it back to true once
            // applied.
            isLayoutValid = false
            // Invalidation schedules doValidate, where updateCloudCount recomputes the counts from
            // the new density.
            invalidate()
        }

    /**
     * Gives a second target count. updateCloudCount keeps the larger of the two counts, and the
     * clouds making up the difference are the ones whose alpha follows setCloudAlpha.
     */
    var verticalDensity = 0.5f
        set(value) {
            if (value < 0 || value > 1.5f) {
                Log.i("Illegal argument value, density = ${value}")
                return
            }

            if (field == value) return

            field = value
            isLayoutValid = false
            invalidate()
        }
    /**
     * Top margins in layer pixels, subtracted from the layer height when counting clouds and used
     * as the upper edge for new clouds; offsetY pairs with density and offsetX with
     * verticalDensity.
     */
    private var offsetY = 0f
    private var offsetX = 0f

    /**
     * Counts from the last updateCloudCount pass; unchanged counts make the next pass return
     * early, and removeAllClouds zeroes them to force a rebuild.
     */
    private var lastCloudCount = 0
    private var lastVerticalCloudCount = 0

    /**
     * A list of a cloud instances in this sky
     */
    private var clouds = ArrayList<Cloud>()


    /**
     * Holds every cloud ever created. The first clouds.size entries are the clouds in use and the
     * rest are free for reuse; removeCloud and acquireCloud keep this order by swapping at index
     * clouds.size.
     */
    private var pooledClouds = ArrayList<Cloud>()

    private var cloudAlpha = 1.0f

    private var isInitialized = false

    private var isAlphaValid = false

    private var isLayoutValid = false

    private var isColorValid = false

    /**
     * updateCloudCount fills this up to the difference between the two counts, and only these
     * clouds get their alpha from updateAlpha.
     */
    private var visibleClouds = ArrayList<Cloud>()
    private val cloudLayer = GlContainer()
    private val random = RandomSequence(maxCloudCount, maxCloudCount, maxCloudCount)
    /**
     * Each new cloud gets a uniform depth in this range; a larger depth gives a smaller scale and
     * slower motion.
     */
    private var zRange = FloatRange(1000f, 20000f)
    /**
     * Added to the field height in setSize, so the layer reaches this far above the top of the
     * field.
     */
    private val extraHeight = 400f

    /**
     * Horizontal speed of the clouds, scaled per cloud by its pseudo depth.
     */
    var speed = -12.0f

    private var windStrength = 1.0f

    /** Whether the landscape plays, so that the clouds move. */
    var isPlay = false

    /**
     * Brings the cloud set to the larger of the two counts. For example, width 1000, layer height
     * 800, zero offsets, density 0.5 and verticalDensity 1.0 give 20 and 40, so 40 clouds with 20
     * in the visible list. Opaque clouds leave the visible list first, so removal then takes faded
     * clouds before any others.
     */
    private fun updateCloudCount() {
        val count = computeCloudCount(this.density, this.cloudLayer.height - this.offsetY)

        val verticalCount = computeCloudCount(this.verticalDensity, this.cloudLayer.height - this.offsetX)

        if (this.lastCloudCount == count && this.lastVerticalCloudCount == verticalCount) return

        this.lastCloudCount = count
        this.lastVerticalCloudCount = verticalCount

        val maxCount = kotlin.math.max(count, verticalCount)
        val transitionCount = maxCount - kotlin.math.min(count, verticalCount)


        // remove fully opaque clouds from the visible list
        var visibleCount = this.visibleClouds.size
        var index = 0
        while (index < visibleCount) {
            val cloud = checkNotNull(this.visibleClouds[index])
            if (!clouds.contains(cloud)) throw IllegalStateException("cloud is missing in myClouds")
            if (cloud.alpha == 1f) {
                this.visibleClouds.removeAt(index)
                // Steps back so the element shifted into this slot is checked after index++.
                index--
                visibleCount--
            }
            index++
        }

        // remove extra visible clouds
        var removeCount = kotlin.math.max(0, clouds.size - maxCount)

        // The index range is fixed at the start, but each pass removes one element from the end,
        // so at most the original number of visible clouds is taken.
        for (i in this.visibleClouds.indices) {
            if (removeCount == 0) break
            val cloud = checkNotNull(visibleClouds.removeAt(visibleClouds.size - 1))

            // remove from main cloud list
            if (!clouds.contains(cloud)) throw RuntimeException("cloud is missing in myClouds")

            removeCloud(cloud)
            removeCount--
            cloud.alpha = 1f
        }

        if (removeCount > this.clouds.size) throw RuntimeException("Unexpected removeCount=" + removeCount + ", myClouds.size()=" + this.clouds.size)

        // remove the remaining extra clouds from the end of the list
        var i = 0
        // Any surplus still left comes off the end of the in-use list.
        while (i < removeCount) {
            removeCloud(this.clouds[this.clouds.size - 1])
            i++
        }


        val edgeY: Float = if (this.lastCloudCount > this.lastVerticalCloudCount) this.offsetY else this.offsetX

        // add extra clouds out of the top margin
        if (maxCount > this.clouds.size) {
            val addCount = maxCount - this.clouds.size
            i = 0
            while (i < addCount) {
                val cloud = this.obtainCloud()
                this.addCloud(cloud)
                var x = -cloud.width + (this.width + cloud.width * 2) * RandomSource.nextFloat() - this.width / 2
                // y lies between -layerHeight (random 1) and -edgeY - cloud.height (random 0), so
                // the whole cloud sits above the margin line. x spans -width/2 - cloud.width to
                // width/2 + cloud.width, so a cloud can start just off either side.
                var y = -edgeY - cloud.height - (this.cloudLayer.height - edgeY - cloud.height) * RandomSource.nextFloat()
                cloud.x = x
                cloud.y = y
                // New clouds fill the visible list first, until it reaches transitionCount.
                if (this.visibleClouds.size < transitionCount) this.visibleClouds.add(cloud)
                i++
            }
        }
        // pick random clouds to fill the visible list
        if (this.visibleClouds.size < transitionCount) {
            var addCount = (transitionCount - this.visibleClouds.size)
            i = 0
            while (i < addCount) {
                // Scans circularly from a random start for the first cloud that is not yet
                // visible; if every cloud is already visible, this pass adds nothing.
                val randomOffset = (this.clouds.size * RandomSource.nextFloat()).toInt()
                val size = this.clouds.size
                for (k in 0 until size) {
                    val cloud = clouds[(randomOffset + k) % size]
                    if (!visibleClouds.contains(cloud)) {
                        visibleClouds.add(cloud)
                        break
                    }
                }
                i++
            }
        }
    }

    /**
     * Removes all clouds
     */
    private fun removeAllClouds() {
        // Always takes index 0 because removeCloud shifts the list; each removal also moves the
        // cloud behind the pool boundary.
        val size = this.clouds.size
        for (i in 0 until size) {
            removeCloud(clouds[0])
        }
        visibleClouds.clear()
        this.lastCloudCount = 0
        this.lastVerticalCloudCount = 0
    }

    private fun computeCloudCount(density: Float, height: Float): Int {
        if (density == 0f) return 0
        if (density.isNaN()) {
            Log.i("MaggieCloudField.createClouds(), density is NaN")
            return 0
        }
        // The count grows with area and density and is truncated; for example, 1200 x 500 at
        // density 1.5 gives 600000 / 20000 * 1.5 = 45.
        return (this.width * height / 20000 * density).toInt()
    }

    /**
     * Creates a cloud with a randomly chosen texture.
     */
    private fun createCloud(): Cloud {
        // The index from random is formatted and appended to the prefix to name an atlas region.
        val index = this.random.next()
        val textureName = this.textureNamePrefix + TextUtil.formatIndex(index)
        val region = atlas.getTextureRegion(textureName)
        return Cloud(this, region)
    }

    /**
     * Pooled clouds keep their last alpha, visibility and depth, so these are reset here, and
     * setting pseudoZ also rescales the cloud. Callers must call addCloud right after, because
     * acquireCloud finds the next free slot from clouds.size.
     */
    private fun obtainCloud(): Cloud {
        val cloud = acquireCloud()
        cloud.alpha = 1f
        cloud.visible = true
        cloud.pseudoZ = randomZ()
        return cloud
    }

    private fun randomZ(): Float {
        return this.zRange.start + RandomSource.nextFloat() * (this.zRange.end - this.zRange.start)
    }

    private fun updateAlpha() {
        // With cloudAlpha 0.3, visible clouds get 0.3 when the vertical count is at least the
        // horizontal one, and 0.7 otherwise. Clouds outside the visible list keep their alpha.
        val alpha = if (lastVerticalCloudCount >= lastCloudCount) cloudAlpha else 1 - cloudAlpha
        val size = visibleClouds.size
        for (i in 0 until size) {
            val cloud = checkNotNull(visibleClouds[i])
            cloud.alpha = alpha
            // A hidden cloud is shown again once it gets a nonzero alpha, and the current colour
            // transform is reapplied.
            if (alpha != 0f && !cloud.visible) {
                cloud.visible = true
                cloud.colorTransform = cloudColorTransform
            }
        }
    }

    /**
     * The cloud must be in clouds, otherwise indexOf gives -1 and removeAt throws. Example: with
     * pool [A,B,C,D] and clouds [A,B,C], removing B leaves clouds [A,C] and the pool [A,C,B,D], so
     * B is the next cloud acquireCloud returns.
     */
    private fun removeCloud(cloud: Cloud) {
        val i = clouds.indexOf(cloud)
        clouds.removeAt(i)

        val j = pooledClouds.indexOf(cloud)

        // set cloud at the end of used clouds to make it reusable
        val m = clouds.size
        pooledClouds[j] = pooledClouds[m]
        pooledClouds[m] = cloud


        cloudLayer.removeChild(cloud)
        visibleClouds.remove(cloud)
    }

    /**
     * Reuses the first free pool entry at index clouds.size, or creates and appends a cloud when
     * none is free, so the in-use prefix stays contiguous once addCloud appends it.
     */
    private fun acquireCloud(): Cloud {
        val m = clouds.size
        val cloud: Cloud
        if (pooledClouds.size > m) {
            cloud = pooledClouds[m]
            cloud.visible = true
        } else {
            cloud = createCloud()
            cloud.name = "cloud_${pooledClouds.size + 1}"
            pooledClouds.add(cloud)
        }
        cloud.colorTransform = cloudColorTransform
        return cloud
    }

    val cloudColorTransform = ColorTransformUtils.create()

    /**
     * Applies the color transform to all clouds.
     */
    private fun updateLight() {
        // Only clouds in use are updated here; pooled clouds get the transform again in
        // acquireCloud.
        val size = clouds.size
        for (k in 0 until size) {
            clouds[k].colorTransform = this.cloudColorTransform
        }
    }

    /**
     * Moves the cloud horizontally by the elapsed time and wraps it around the field edges.
     *
     * @param deltaMs time interval in milliseconds since last frame.
     */
    private fun moveCloud(cloud: Cloud, deltaMs: Float) {

        // Displacement is speed per second times elapsed seconds times windStrength/pseudoZ. With
        // speed -12, 500 ms, windStrength 1 and depth 1000, that is -0.006, a move to the left.
        val delta = speed * (deltaMs / 1000f) * computeSpeedScale(cloud.pseudoZ)

        var x = cloud.x+ delta

        val rightX = cloud.x + cloud.width + delta

        // A cloud whose right edge passes -width/2 reappears with its left edge at width/2, and
        // one passing width/2 reappears just left of -width/2. In that frame the jump replaces the
        // normal step.
        if (rightX < -this.width / 2f) {
            x = this.width / 2f
        } else if (cloud.x + delta >  this.width / 2f) {
            x = -this.width / 2f - cloud.width
        }
        if (x != cloud.x) {
            cloud.x = x
        }
    }

    fun tick(deltaMs: Long) {
        val size = clouds.size
        for (i in 0 until size) {
            moveCloud(clouds[i], deltaMs.toFloat())
        }
    }

    override fun setSize(width: Float, height: Float) {
        if (isEqual(this.width, width) && isEqual(this.height, height)) return


        super.setSize(width, height)

        // The layer origin goes to the bottom centre, and its height is the field height plus
        // extraHeight.
        val x = width / 2
        val y = height + extraHeight

        // Only an already laid-out field is adjusted here; before the first layout, doValidate
        // builds the clouds.
        if (isLayoutValid) {
            if (RuntimeConfig.isDebug && height < 0) {
                Diagnostics.setValue("width", width)
                Diagnostics.setValue("height", height)
                Diagnostics.report(IllegalStateException("height is less than zero"))
            }
            val cloudsToRemove = ArrayList<Cloud>()
            val count = computeCloudCount(this.density, y - this.offsetY)
            val yMin = -y
            val size = clouds.size
            var i = 0
            while (i < size) {
                val cloud = clouds[i]
                // Clouds above yMin, outside the new layer, are dropped, but never so many that
                // fewer than count would remain.
                if (cloudsToRemove.size + count < clouds.size && cloud.y < yMin) {
                    cloudsToRemove.add(cloud)
                }
                i++
            }
            i = 0
            val size2 = cloudsToRemove.size
            while (i < size2) {
                this.removeCloud(cloudsToRemove[i])
                i++
            }

            // create clouds covering out of the top margin - extra height
            if (!cloudLayer.height.isNaN() && count > this.clouds.size) {
                i = 0
                val addCount = count - this.clouds.size
                while (i < addCount) {
                    val cloud = this.obtainCloud()
                    this.addCloud(cloud)
                    var cloudX = -cloud.width + (width + 2 * cloud.width) * RandomSource.nextFloat() - width / 2
                    // setBounds runs only after this block, so cloudLayer.y here is still the
                    // layer position from the previous size.
                    val cloudYDelta = height - this.cloudLayer.y
                    if (cloudYDelta <= 0) {
                        Log.i("yDelta < 0")
                    }
                    var cloudY = yMin + cloudYDelta * RandomSource.nextFloat()
                    cloud.x = cloudX
                    cloud.y = cloudY
                    i++
                }
            }
        }
        cloudLayer.setBounds(x, height, width, y)
    }


    private fun addCloud(cloud: Cloud) {
        cloudLayer.addChild(cloud)
        clouds.add(cloud)
    }

    init {
        name = "ClassicCloudField"
        this.addChild(cloudLayer)
    }


    fun getClouds(): ArrayList<Cloud> {
        return clouds
    }

    override fun doDispose() {
        ticker.dispose()
        // The pool holds every created cloud, so this disposes the clouds in use and the free ones
        // alike, skipping any already disposed.
        val size = pooledClouds.size
        for (i in 0 until size) {
            val cloud = pooledClouds[i]
            if (!cloud.isDisposed) {
                cloud.dispose()
            }
        }
        pooledClouds.clear()
        clouds.clear()
        visibleClouds.clear()
        super.doDispose()
    }

    /**
     * Applies pending layout, alpha and color changes.
     */
    override fun doValidate() {
        // The first pass rebuilds everything and returns without setting the flags, so the next
        // pass runs the layout branch again. updateCloudCount then returns early while the counts
        // are unchanged.
        if (!isInitialized) {
            isInitialized = true
            this.rebuildAll()
            return
        }

        // A layout pass already updates alpha, so the alpha branch runs only on its own.
        if (!isLayoutValid) {
            isLayoutValid = true
            updateCloudCount()
            updateAlpha()
            updateLight()
        } else if (!isAlphaValid) {
            isAlphaValid = true
            updateAlpha()
        }

        if (!isColorValid) {
            isColorValid = true
            updateLight()
        }
    }

    private fun rebuildAll() {
        this.removeAllClouds()
        this.updateCloudCount()
        this.updateAlpha()
        this.updateLight()
    }

    override fun invalidateColorTransform() {
        isColorValid = false
        invalidate()
    }

    val ticker: Ticker

    /**
     * Cloud uses this for both its scale and its speed: depth 1000 with windStrength 1 gives
     * 0.001, and depth 2000 gives half that.
     */
    fun computeSpeedScale(z: Float): Float {
        return this.windStrength / z
    }

    /**
     * Takes effect on movement from the next tick; existing cloud scales change only when pseudoZ
     * is set again.
     */
    fun setWindStrength(value: Float, factor: Float) {
        windStrength = value * factor
    }

    fun setOffset(y: Float) {
        if (offsetY == y) return
        offsetY = y
        isLayoutValid = false
        invalidate()
    }

    fun setOffsetX(x: Float) {
        if (offsetX == x) return
        offsetX = x
        isLayoutValid = false
        invalidate()
    }

    fun setCloudAlpha(alpha: Float) {
        if (cloudAlpha == alpha) return
        cloudAlpha = alpha
        isAlphaValid = false
        invalidate()
    }

    /**
     * Nothing is invalidated, so only clouds obtained afterwards take depths from the new range.
     */
    fun setZRange(range: FloatRange) {
        if (zRange == range) return
        zRange = range
    }

    /**
     * Every property declared above is already initialised when the ticker is created with this
     * field.
     */
    init {
        ticker = Ticker(this)
    }
}
