package clouds

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventBase
import rs.lib.mp.pixi.TextureAtlas

/**
 * Animates a [CloudField] on its stage's frame clock: while the field plays, moves its clouds
 * with the wind, and fades the whole field in on [show] and out on [hide] over [FADE_MS]. The
 * field shows nothing until its cloud atlas has arrived through [setAtlas].
 */
class Ticker(private val field: CloudField) {
    private var atlas: TextureAtlas? = null
    private var targetAlpha = 0f
    private var clock: ticker.Ticker? = null

    private val onTick: (EventBase) -> Unit = { e ->
        val delta = (e as DeltaEvent).delta as Long
        if (field.isPlay) field.tick(delta)
        fade(delta)
    }

    init {
        // Starts hidden and transparent, so show fades in from 0.
        field.alpha = 0f
        field.isVisible = false
    }

    fun setAtlas(value: TextureAtlas) {
        atlas = value
        update()
    }

    fun show() {
        targetAlpha = 1f
        update()
    }

    fun hide() {
        targetAlpha = 0f
        update()
    }

    private fun update() {
        // Subscribes only once, and only after the atlas has arrived.
        if (atlas == null || clock != null) return
        // Off stage nothing subscribes; a later setAtlas, show or hide tries again.
        val stage = field.stage ?: return
        clock = stage.renderer.frameClock.also { it.tickEvent.subscribe(onTick) }
    }

    private fun fade(deltaMs: Long) {
        val alpha = field.alpha
        // Already at the target: alpha and visibility are left as they are.
        if (alpha == targetAlpha) return
        // A 16 ms frame moves alpha by about 0.0053, so going from 0 to 1 takes 3000 ms.
        val step = deltaMs.toFloat() / FADE_MS
        field.alpha = if (alpha < targetAlpha) minOf(targetAlpha, alpha + step) else maxOf(targetAlpha, alpha - step)
        // Hidden only at exactly 0, so a faded-out field isn't drawn.
        field.isVisible = field.alpha > 0f
    }

    fun dispose() {
        clock?.tickEvent?.unsubscribe(onTick)
        // With clock cleared, a later setAtlas, show or hide can subscribe again.
        clock = null
    }

    companion object {
        /** Time a full fade in or out takes, in ms. */
        const val FADE_MS = 3000f
    }
}
