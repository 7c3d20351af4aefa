package app.ui.skin

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.NamedTextureRegion
import text.FontStyle

/**
 * The time stripe panel: the stripe with its hour texts along the top, the cursor icons over it
 * and the progress bar below. skinNormal is its background, darkSkin in dark mode; skinSelected
 * is kept for the selected stripe.
 */
class TimeStripeControl : Control() {
    /** The stripe; its hour texts are drawn in fill. */
    class Stripe : Control() {
        var fill: FontStyle? = null
    }

    /** The cursor's icons: default or focused, with its shadow and glow under it. */
    class CrumbIcons : DisplayObjectContainer() {
        var iconDefault: NamedTextureRegion? = null
        var iconShadow: NamedTextureRegion? = null
        var iconFocused: NamedTextureRegion? = null
        var iconGlow: NamedTextureRegion? = null

        /** Puts the current icons in place again, bottom to top; only the default one shows. */
        fun invalidateAll() {
            // Clears all children first, so calling again never duplicates icons.
            removeChildren()
            for (icon in listOfNotNull(iconGlow, iconShadow, iconFocused, iconDefault)) {
                // Default and shadow show; focused and glow are added hidden, keeping their place
                // in the order.
                icon.isVisible = icon === iconDefault || icon === iconShadow
                addChild(icon)
            }
        }
    }

    /** The progress bar under the stripe, with its text in font. */
    class ProgressBar : Control() {
        var font: FontStyle? = null
    }

    private val timeStripe = Stripe()
    private val crumbIcons = CrumbIcons()
    private val progressBar = ProgressBar()
    var skinNormal: Skin? = null
        set(value) {
            field = value
            updateSkin()
        }
    var skinSelected: Skin? = null
    var darkSkin: Skin? = null
        set(value) {
            field = value
            updateSkin()
        }
    var thumbWidth = 0f
        set(value) {
            field = value
            invalidate()
        }
    var cornerRadius = 0f

    init {
        addChild(timeStripe)
        addChild(progressBar)
        // Added last, so the cursor icons draw over the stripe and the bar.
        addChild(crumbIcons)
    }

    fun getTimeStripe(): Stripe = timeStripe

    fun getCrumbIcons(): CrumbIcons = crumbIcons

    fun getProgressBar(): ProgressBar = progressBar

    private fun updateSkin() {
        // Before the control is built the UiManager is not asked and the normal skin is used.
        val dark = isBuilt && uiManager.isDark
        skin = if (dark && darkSkin != null) darkSkin else skinNormal
    }

    override fun doLayout() {
        // Rechecked on each layout, so a dark mode switch takes effect on the next one.
        updateSkin()
        timeStripe.width = width
        progressBar.width = width
        // The bar sits at the bottom, by its own height.
        progressBar.y = height - progressBar.height
        // Centred: width 300 with thumbWidth 40 gives x 130.
        crumbIcons.x = (width - thumbWidth) / 2
    }
}
