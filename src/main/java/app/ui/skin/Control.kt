package app.ui.skin

import layout.LayoutContainer
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.gl.display.GlShape
import rs.lib.mp.gl.display.GlSprite
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.GraphicsShape
import rs.lib.mp.pixi.PixiStage
import rs.lib.mp.pixi.Rect
import text.FontStyle

/**
 * Base of the skinned controls. init() builds the control: the stage's ControlBuilder applies the
 * setup registered for its class and tag (its name). Its skin is stretched to its size behind the
 * content, and the focus skin takes its place while focused; both are laid out after doLayout.
 */
open class Control : LayoutContainer() {
    var isBuilt = false
        private set

    /** Touch area size, centred on the control; NaN means the control's own size. */
    var hitWidth = Float.NaN
        set(value) {
            field = value
            invalidate()
        }
    var hitHeight = Float.NaN
        set(value) {
            field = value
            invalidate()
        }

    var skin: DisplayObject? = null
        set(value) {
            if (field === value) return
            // Skins go in at index 0, below the content, and are left out of the layout.
            field = swapChild(field, value, 0, false)
        }

    var focusSkin: DisplayObject? = null
        set(value) {
            if (field === value) return
            field = swapChild(field, value, 0, false)
        }

    var isFocused = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    /** The UiManager of the control's stage, or of the current stage before it is on one. */
    protected val uiManager: UiManager
        get() = (stage ?: PixiStage.current()).getUiManager()

    /** The stage's default font, for texts no setup gave a font. */
    protected val defaultFont: FontStyle
        get() = (stage ?: PixiStage.current()).stats.getFonts().defaultStyle

    fun init() {
        // Building runs once, so a setup is never applied twice.
        if (isBuilt) return
        isBuilt = true
        // The setup runs before doInit, so doInit sees the sizes, fonts and skins it set.
        uiManager.builder.build(this)
        doInit()
        invalidate()
    }

    protected open fun doInit() {
    }

    /**
     * Puts [new] in the place of the child [old], at [index] (on top when -1), left out of the
     * layout unless [inLayout], and lays the control out again. Returns [new].
     */
    protected fun <T : DisplayObject> swapChild(old: T?, new: T?, index: Int = -1, inLayout: Boolean = true): T? {
        old?.let { removeChild(it) }
        if (new != null) {
            if (index == -1) addChild(new) else addChildAt(new, index)
            // Left-out children are still drawn but are not placed by the layout.
            if (!inLayout) ignoreInLayout(new)
        }
        invalidate()
        return new
    }

    override fun doValidate() {
        // super runs first, so skins and the hit area are sized to what the layout settled on.
        super.doValidate()
        // With no focus skin, the normal skin stays shown while focused.
        val focused = isFocused && focusSkin != null
        skin?.let { layoutSkin(it, !focused) }
        focusSkin?.let { layoutSkin(it, focused) }
        val hw = if (hitWidth.isNaN()) width else hitWidth
        val hh = if (hitHeight.isNaN()) height else hitHeight
        // The hit area is centred: width 100 with hitWidth 140 gives x -20, reaching 20 past each
        // side.
        hitRect = Rect((width - hw) / 2, (height - hh) / 2, hw, hh)
    }

    /** Shows or hides the skin, stretched over the control and tinted when it is a Skin. */
    protected fun layoutSkin(skin: DisplayObject, visible: Boolean) {
        skin.isVisible = visible
        skin.x = 0f
        skin.y = 0f
        setSize(skin, width, height)
        when (skin) {
            is Skin -> skin.update(uiManager, isFocused)
            is ToggleSkin -> skin.update(uiManager, isFocused)
        }
    }

    companion object {
        /** Sizes the kinds of display object that have a size; others keep theirs. */
        fun setSize(dob: DisplayObject, width: Float, height: Float) {
            // Other kinds of object keep their size without notice.
            when (dob) {
                is GlContainer -> dob.setSize(width, height)
                is GlSprite -> {
                    dob.width = width
                    dob.height = height
                }
                is GlShape -> {
                    dob.width = width
                    dob.height = height
                }
                is GraphicsShape -> {
                    dob.width = width
                    dob.height = height
                }
            }
        }
    }
}
