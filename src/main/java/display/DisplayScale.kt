package display

import device.DisplayInfo

/**
 * Scale of art made for the display's texture level: UI sizes are in dp times the stage's UI
 * scale, so a texture of that level is drawn at 1 / (its pixels per dp), e.g. 1/3 at level 4
 * (xxhdpi).
 */
class DisplayScale private constructor() {
    /**
     * The level indexes the array directly; getTextureLevel never gives 0. Level 2 gives 1/1.5 ≈
     * 0.667.
     */
    fun getFactor(): Float = 1f / LEVEL_DENSITIES[DisplayInfo.getTextureLevel()]

    companion object {
        /** Pixels per dp of texture levels 1 to 5 (mdpi to xxxhdpi). */
        private val LEVEL_DENSITIES = floatArrayOf(0f, 1f, 1.5f, 2f, 3f, 4f)

        @JvmField
        val instance = DisplayScale()
    }
}
