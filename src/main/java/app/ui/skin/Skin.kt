package app.ui.skin

import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.DisplayObject

/**
 * A control's background: a body (sprite, shape or texture) sized with the skin and tinted by the
 * theme. Its alpha and colour come from the UiManager properties named here (the dark ones in
 * dark mode), else from the normal values; while the control is focused the focus values win when
 * set.
 */
open class Skin(val body: DisplayObject? = null) : GlContainer() {
    var alphaProperty: String? = null
    var colorProperty: String? = null
    var darkAlphaProperty: String? = null
    var darkColorProperty: String? = null
    var normalAlpha = 1f
    var normalColor = 0xffffff
    /**
     * NaN here and null focusColor mean no focus override.
     */
    var focusAlpha = Float.NaN
    var focusColor: Int? = null

    init {
        if (body != null) addChild(body)
    }

    override fun doLayout() {
        body?.let { Control.setSize(it, width, height) }
    }

    open fun update(ui: UiManager, focused: Boolean) {
        // Without a body there is nothing to tint.
        val body = body ?: return
        val alphaName = if (ui.isDark) darkAlphaProperty else alphaProperty
        val colorName = if (ui.isDark) darkColorProperty else colorProperty
        // A missing property name or theme value falls back to the normal values.
        var alpha = alphaName?.let { ui.findAlpha(it) } ?: normalAlpha
        var color = colorName?.let { ui.findColor(it) } ?: normalColor
        if (focused) {
            if (!focusAlpha.isNaN()) alpha = focusAlpha
            focusColor?.let { color = it }
        }
        body.alpha = alpha
        tint(body, color)
    }

    companion object {
        /** Multiplies the object's colour by 0xRRGGBB. */
        @JvmStatic
        fun tint(dob: DisplayObject, color: Int) {
            val ct = dob.requestColorTransform()
            // Each channel becomes a factor 0..1: 0xff8000 gives 1, about 0.5 and 0.
            ct[0] = ((color shr 16) and 0xff) / 255f
            ct[1] = ((color shr 8) and 0xff) / 255f
            ct[2] = (color and 0xff) / 255f
            dob.applyColorTransform()
        }
    }
}
