/*
 * Base for the cloud sheet that holds the play flag, the cover gradient and a valid flag, and
 * routes every invalidate through a worker that runs the subclass's doValidate. Subclasses supply
 * the tint, speed and size setters, and the one-argument tint helpers pass alpha 1. The valid flag
 * tracks whether the gradient colours are current and is cleared by requestRedraw and
 * replaceCoverGradient.
 */
package app.clouds

import core.MpRunnable
import gradient.ColorStop
import rs.lib.mp.color.Color
import rs.lib.mp.pixi.GlDisplayObject
import rs.lib.mp.thread.Worker
import kotlin.math.min

abstract class CloudSheetBase: GlDisplayObject() {
    private var play = false
    /**
     * Reading this lateinit before setCoverGradient throws.
     */
    private lateinit var coverGradient: ArrayList<ColorStop>
    private var valid = true

    /**
     * Builds white stops on a 0 to 255 scale, transparent at 128 and opaque at 255; it does not
     * install them.
     */
    fun createCoverGradient(): ArrayList<ColorStop> {
        val topColor = Color(0xffffff, 0.0f)
        val bottomColor = Color(0xffffff, 1.0f)
        val stops = ArrayList<ColorStop>()
        stops.add(ColorStop(topColor.argb, 128f, topColor.alpha))
        stops.add(ColorStop(bottomColor.argb, 0xff.toFloat(), min(1.0f, bottomColor.alpha)))
        return stops
    }

    protected fun isValid(): Boolean {
        return valid
    }

    fun coverGradientStops(): ArrayList<ColorStop> {
        return requireCoverGradient()
    }

    protected fun requireCoverGradient(): ArrayList<ColorStop> {
        return coverGradient
    }

    fun requestRedraw() {
        this.valid = false
        invalidate()
    }

    protected fun setValid(value: Boolean) {
        valid = value
    }

    fun setBackgroundTint(color: Int) {
        this.setBackgroundTint(color, 1.0f)
    }

    abstract fun setBackgroundTint(color: Int, alpha: Float)

    protected fun invalidate() {
        validateThread.requestRun()
    }


    fun isPlay(): Boolean {
        return play
    }

    /**
     * Marks colours stale without scheduling a validation; the next validation resamples them.
     */
    fun replaceCoverGradient(value: ArrayList<ColorStop>) {
        setCoverGradient(value)
        this.valid = false
    }

    private val validateTask = object : MpRunnable {
        override fun run() {
            doValidate()
        }
    }

    private val validateThread = Worker(validateTask, "DoubleBitmapCloudSheet")

    protected abstract fun doValidate()

    fun setForegroundTint(color: Int) {
        this.setForegroundTint(color, 1.0f)
    }

    abstract fun setForegroundTint(color: Int, alpha: Float)

    abstract fun setLayerSpeed(layer: Int, speedX: Float, speedY: Float)

    abstract fun setViewSize(width: Int, height: Int)

    /** Runs a requested validation now. */
    fun validate() {
        // Drops the queued run before validating on the calling thread.
        validateThread.cancel()
        doValidate()
    }

    protected fun setCoverGradient(value: ArrayList<ColorStop>) {
        coverGradient = value
    }

    fun setPlay(value: Boolean) {
        this.play = value
    }

    override fun doDispose() {
        validateThread.cancel()
        validateThread.dispose()
        super.doDispose()
    }
}
