package app.ui.skin

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiStage
import rs.lib.mp.pixi.Rect

/**
 * Base of the skinned controls. init() builds the control: the stage's ControlBuilder applies the
 * setup registered for its class and tag (its name). The control has an explicit size; its skin
 * is stretched to it, behind the content, and the focus skin replaces it while focused. Layout
 * runs in validate() once something changed.
 */
open class Control : DisplayObjectContainer() {
    private var explicitWidth = 0f
    private var explicitHeight = 0f
    private var valid = false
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
            field?.let { removeChild(it) }
            field = value
            if (value != null) addChildAt(value, 0)
            invalidate()
        }

    var focusSkin: DisplayObject? = null
        set(value) {
            if (field === value) return
            field?.let { removeChild(it) }
            field = value
            if (value != null) addChildAt(value, 0)
            invalidate()
        }

    var isFocused = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    init {
        isUpdateEnabled = true
    }

    /** The UiManager of the control's stage, or of the current stage before it is on one. */
    protected val uiManager: UiManager
        get() = (stage ?: PixiStage.current()).getUiManager()

    fun init() {
        if (isBuilt) return
        isBuilt = true
        uiManager.builder.build(this)
        doInit()
        invalidate()
    }

    protected open fun doInit() {
    }

    override fun getWidth(): Float = explicitWidth

    override fun setWidth(value: Float) {
        if (explicitWidth == value) return
        explicitWidth = value
        invalidate()
    }

    override fun getHeight(): Float = explicitHeight

    override fun setHeight(value: Float) {
        if (explicitHeight == value) return
        explicitHeight = value
        invalidate()
    }

    /** Sets both sides; with invalidate false the layout is not run again for it. */
    open fun setSize(width: Float, height: Float, invalidate: Boolean = true) {
        if (explicitWidth == width && explicitHeight == height) return
        explicitWidth = width
        explicitHeight = height
        if (invalidate) invalidate()
    }

    fun invalidate() {
        valid = false
    }

    fun validate() {
        if (valid) return
        valid = true
        doLayout()
        layoutSkins()
        val hw = if (hitWidth.isNaN()) explicitWidth else hitWidth
        val hh = if (hitHeight.isNaN()) explicitHeight else hitHeight
        hitRect = Rect((explicitWidth - hw) / 2, (explicitHeight - hh) / 2, hw, hh)
    }

    protected open fun doLayout() {
    }

    private fun layoutSkins() {
        val focused = isFocused && focusSkin != null
        skin?.let { layoutSkin(it, !focused) }
        focusSkin?.let { layoutSkin(it, focused) }
    }

    protected fun layoutSkin(skin: DisplayObject, visible: Boolean) {
        skin.isVisible = visible
        skin.x = 0f
        skin.y = 0f
        skin.width = explicitWidth
        skin.height = explicitHeight
        if (skin is Skin) skin.update(uiManager, isFocused)
    }

    override fun doUpdateTransform() {
        validate()
    }
}
