/*
 * Builds the visual styling for the UI controls. At construction it loads nine-slice and texture
 * shapes from the stage's texture atlas and derives font styles from device size and
 * uiManager.scale. It then registers one Setup per control class, some with a string tag, through
 * addSetup. Each Setup is an inner class whose apply casts the incoming control to its expected
 * type and assigns skins, fonts, paddings, sizes and textures. Skins are created fresh on each
 * read or helper call, while the shapes and textures loaded once here are shared among all of
 * them.
 */
package app.ui.skin

import app.ui.breadcrumb.BreadcrumbBar
import app.weather.detail.Inspector
import device.DeviceInfo
import kotlin.math.floor
import kotlin.math.roundToInt
import landscape.WeatherStage
import rs.lib.mp.gl.display.GlSprite
import rs.lib.mp.gl.display.GlShape
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.GraphicsShape
import rs.lib.mp.pixi.NamedTextureRegion
import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureRegion
import text.FontStyle
import text.TextFieldFactory

/**
 * Being open, with protected helpers, a subclass can reach the shared shapes, the textures and the
 * skin factories below.
 */
open class SkinRegistry(
    val uiManager: UiManager,
) : ControlBuilder() {
    /**
     * Backs the skin and plainSkin getters and every getPageRoundRect caller, so all those
     * GlSprites share this one shape. Its Rect values scale linearly and are not floored: at scale
     * 1.5 they are 18, 18, 6 and 7.5.
     */
    private val roundRectShape =
        NineSliceShape(
            textureAtlas.getTextureRegion("round-rect"),
            Rect(
                12f * scale,
                12f * scale,
                4f * scale,
                5f * scale,
            ),
        )

    /**
     * Unlike roundRectShape, each inset is floored to a whole pixel. At scale 1.25 the values 7.5,
     * 7.5, 20 and 7.5 become 7, 7, 20 and 7.
     */
    private val roundTabShape =
        NineSliceShape(
            textureAtlas.getTextureRegion("round-tab"),
            Rect(
                floor(6f * scale),
                floor(6f * scale),
                floor(16f * scale),
                floor(6f * scale),
            ),
        )

    /**
     * Uses the same floored Rect as roundTabShape over the inverted texture; ToggleSkinSetup pairs
     * the two as the front and back of a ToggleSkin.
     */
    private val roundTabInvertedShape =
        NineSliceShape(
            textureAtlas.getTextureRegion("round-tab-inverted"),
            Rect(
                floor(6f * scale),
                floor(6f * scale),
                floor(16f * scale),
                floor(6f * scale),
            ),
        )

    /**
     * Property initializers run before the init block, so these shapes and textures already exist
     * when the setups are registered. They are read through the textureAtlas getter, which needs
     * uiManager.stage to be a WeatherStage at construction time.
     */
    private val liveButtonShape = TextureShape(textureAtlas.getTextureRegion("live-button-up"), 15 * scale, 2 * scale, "horizontal")
    /**
     * Reached only through getTimeStripeShape, which TimeStripeSetup wraps in a GlShape and adds
     * to the control's time stripe.
     */
    private val timeStripeShape = TextureShape(textureAtlas.getTextureRegion("time-stripe-round"), 14 * scale, 5 * scale)
    private val cursorTexture = textureAtlas.getTextureRegion("cursor")
    private val cursorShadowTexture = textureAtlas.getTextureRegion("cursor-shadow")
    private val cursorDotTexture = textureAtlas.findTextureRegion("cursor-dot")
    /**
     * The cursor textures are shared. TimeStripeSetup wraps cursorTexture twice, once as the
     * default icon and once as the focused icon, each in its own NamedTextureRegion.
     */
    private val cursorGlowTexture = textureAtlas.getTextureRegion("cursor-glow")

    /**
     * The font styles are assigned before any setup is registered, so every font field is set by
     * the time an apply can run. Each size getter reads scale and DeviceInfo once here, so these
     * FontStyle objects keep the values from construction time.
     */
    init {
        primaryFont = FontStyle(ColorScheme.primary, primaryFontSize)
        accentFont = FontStyle(ColorScheme.primary, accentFontSize)
        secondaryFont = FontStyle(ColorScheme.secondary, secondaryFontSize)
        tooltipFont = FontStyle(ColorScheme.primary, tooltipFontSize)
        secondaryValueFont = FontStyle(ColorScheme.primary, secondaryValueFontSize)
        mutedFont = FontStyle(ColorScheme.secondary, mutedFontSize)

        // Each call pairs a Setup instance with a control class and, in some calls, a string tag.
        // Button has the untagged PageSetup plus six tagged variants.
        addSetup(PageSetup(), Button::class)
        addSetup(TransparentButtonSetup(), Button::class, "yo-transparent-button")
        addSetup(TabSetup(), Toggle::class)
        addSetup(LiveTabSetup(), LiveTabControl::class)
        addSetup(SwitchSetup(), SwitchControl::class)
        addSetup(SliderSetup(), SliderControl::class)
        addSetup(ProgressSetup(), ProgressControl::class)
        addSetup(IconSetup(), IconControl::class)
        addSetup(PageSetup(), LabelControl::class)
        addSetup(PageSetup(), PageControl::class)
        addSetup(GameButtonSetup(), Button::class, "game-button")

        addSetup(AlarmPromptSetup(), Button::class, "alarm-prompt-button")

        addSetup(LiveButtonSetup(), Button::class, "yo-live-button")

        addSetup(TvButtonSetup(), Button::class, "tv-button")

        addSetup(CloseButtonSetup(), Button::class, "close-button")

        addSetup(TooltipSetup(), TooltipControl::class)
        // PanelControl is registered without a tag here and again for PanelSetup further down.
        addSetup(TooltipTextSetup(), PanelControl::class)
        addSetup(EmptySetup(), TooltipTextControl::class)
        addSetup(CrumbSetup(), CrumbControl::class)
        addSetup(BackgroundSetup(), BackgroundButton::class)

        addSetup(ProgressBarSetup(), ProgressBarControl::class)

        // Inspector gets two setups. The untagged ColorsSetup sets fonts only; the
        // "background"-tagged FrontSkinSetup sets the same fonts and also a rounded skin.
        addSetup(ColorsSetup(), Inspector::class)

        addSetup(FrontSkinSetup(), Inspector::class, "background")

        // BackgroundControl follows the same pattern: HeaderSkinSetup, under the "background" tag,
        // repeats HeaderColorSetup and adds a rounded skin.
        addSetup(HeaderColorSetup(), BackgroundControl::class)

        addSetup(HeaderSkinSetup(), BackgroundControl::class, "background")

        addSetup(BreadcrumbSetup(), BreadcrumbBar::class)

        addSetup(PillSetup(), ColorControl::class)

        addSetup(TimeStripeSetup(), TimeStripeControl::class)

        addSetup(DimSetup(), DimControl::class)

        addSetup(ToggleSkinSetup(), ToggleControl::class)

        addSetup(ToggleColorSetup(), ToggleColorControl::class)
        addSetup(PanelSetup(), PanelControl::class)
        addSetup(ClockSetup(), TimeControl::class)
        addSetup(CursorSetup(), CursorControl::class)
    }

    /**
     * Re-read from the stage on each access rather than stored in a field.
     */
    val textureAtlas: TextureAtlas
        get() = (uiManager.stage as WeatherStage).textureAtlas

    /**
     * Does nothing; all registration happens in the constructor's init block.
     */
    override fun onInit() {
    }

    /**
     * Reads uiManager.scale on each access. Values computed inside a setup's apply therefore use
     * the scale at apply time, while the shapes and font styles built at construction keep the
     * scale from then.
     */
    protected val scale: Float
        get() {
            return uiManager.scale
        }

    /**
     * All of these font sizes are rounded to whole pixels. At scale 2, a small device gets 24 and
     * other devices get 36.
     */
    protected val secondaryValueFontSize: Int
        get() = if (DeviceInfo.isSmall) (12 * scale).roundToInt() else (18 * scale).roundToInt()

    /**
     * At scale 1.5 a small device gets 64.5, which roundToInt rounds up to 65; other devices get
     * 75.
     */
    protected val mutedFontSize: Int
        get() = if (DeviceInfo.isSmall) (43 * scale).roundToInt() else (50 * scale).roundToInt()

    /**
     * isLarge is tested first, then not-small, and small devices fall through to 29. At scale 1.5
     * the three cases give 53, 63 and 44 (52.5 and 43.5 round up).
     */
    protected val secondaryFontSize: Int
        get() = DeviceInfo.let { ((if (it.isLarge) 35f else if (!it.isSmall) 42f else 29f) * scale).roundToInt() }

    /**
     * Same branch order as secondaryFontSize. At scale 1.5 the cases give 39 for large, 36 for
     * not-small and 24 for small.
     */
    private val tooltipFontSize: Int
        get() = DeviceInfo.let { ((if (it.isLarge) 26f else if (!it.isSmall) 24f else 16f) * scale).roundToInt() }

    /**
     * Medium and large devices get 21, all others 18. At scale 1.5 that is 32 (31.5 rounds up) or
     * 27.
     */
    private val accentFontSize: Int
        get() = DeviceInfo.let { ((if (!it.isMedium && !it.isLarge) 18f else 21f) * scale).roundToInt() }

    /**
     * At scale 1.5 a small device gets 23 (22.5 rounds up) and others 26.
     */
    private val primaryFontSize: Int
        get() = if (DeviceInfo.isSmall) (15 * scale).roundToInt() else (17 * scale).roundToInt()

    /**
     * Each read builds a new Skin, so controls never share a skin instance. They do share the
     * underlying roundRectShape.
     */
    private val skin: Skin
        get() {
            // Uses the same four property names as plainSkin. createDarkSkin uses these names too,
            // but with the normal and dark pairs swapped.
            val skin =
                Skin(GlSprite(roundRectShape)).apply {
                    name = "skin"
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                    darkAlphaProperty = "darkBackgroundAlpha"
                    darkColorProperty = "darkBackgroundColor"
                }
            return skin
        }

    /**
     * Identical to the skin getter except that no name is set. It is a fresh instance per read,
     * assigned by five setups: TvButton, Crumb, Panel, Clock and Cursor.
     */
    private val plainSkin: DisplayObject
        get() =
            Skin(GlSprite(roundRectShape)).apply {
                alphaProperty = "backgroundAlpha"
                colorProperty = "backgroundColor"
                darkAlphaProperty = "darkBackgroundAlpha"
                darkColorProperty = "darkBackgroundColor"
            }

    /**
     * Builds a new grey shape at alpha 0.55 on each read. TooltipTextSetup uses it as a skin;
     * DimSetup and dimFillAlt repeat the same colour and alpha.
     */
    private val dimFill: GraphicsShape
        get() {
            val shape = GraphicsShape()
            shape.color = 0x7d7d7d
            shape.alpha = 0.55f
            return shape
        }

    /**
     * Wraps an empty GraphicsShape. Both the normal and focus alpha are fixed at 1, and the colour
     * comes from the focusColor property; no dark-state properties are set. LiveButtonSetup and
     * ToggleSkinSetup build the same configuration inline over their own shapes.
     */
    protected fun createFocusSkin(): Skin {
        val skin =
            Skin(GraphicsShape()).apply {
                name = "skin"

                normalAlpha = 1f
                colorProperty = "focusColor"
                focusAlpha = 1f
            }
        return skin
    }

    /**
     * Inverts the normal skin: the normal state reads the dark background properties and the dark
     * state reads the normal ones. SliderSetup, ProgressSetup, ToggleSkinSetup and
     * ToggleColorSetup use it.
     */
    protected fun createDarkSkin(): DisplayObject {
        val skin =
            Skin(GraphicsShape()).apply {
                name = "skin"
                alphaProperty = "darkBackgroundAlpha"
                colorProperty = "darkBackgroundColor"
                darkAlphaProperty = "backgroundAlpha"
                darkColorProperty = "backgroundColor"
            }
        return skin
    }

    /**
     * Has no display object. Both the normal and dark states read the dark background properties,
     * and normalAlpha is set to 0. TransparentButtonSetup and LiveTabSetup use it.
     */
    protected fun createDarkBackgroundSkin(): Skin {
        val skin =
            Skin().apply {
                alphaProperty = "darkBackgroundAlpha"
                colorProperty = "darkBackgroundColor"
                normalAlpha = 0f

                darkAlphaProperty = "darkBackgroundAlpha"
                darkColorProperty = "darkBackgroundColor"
            }
        return skin
    }

    /**
     * Same grey and alpha as dimFill but declared as DisplayObjectContainer; ToggleColorSetup
     * assigns it to fillSkin.
     */
    private val dimFillAlt: DisplayObjectContainer
        get() {
            val shape = GraphicsShape()
            shape.color = 0x7d7d7d
            shape.alpha = 0.55f
            return shape
        }

    /**
     * Common baseline for the button setups, each of which calls it first and then overrides
     * fields, so the call must stay before their own assignments. At scale 2 the visual size is 66
     * and the hit area is 88. The this@SkinRegistry qualifier is needed because inside apply the
     * button is the receiver, and a bare font would otherwise read the button's own font.
     */
    protected fun applyBaseStyle(button: Button) {
        button.apply {
            paddingLeft = 4f * scale
            paddingRight = 4f * scale
            paddingTop = 8f * scale
            paddingBottom = 8f * scale

            spacing = 6 * scale

            width = 33f * scale
            height = 33f * scale
            hitWidth = 44f * scale
            hitHeight = 44f * scale

            font = this@SkinRegistry.font
            alphaProperty = "alpha"
            colorProperty = "color"
        }
    }

    /**
     * These accessors return the single shared instances, so every caller's sprite or shape wraps
     * the same object.
     */
    protected fun getLiveButtonShape(): TextureShape = liveButtonShape

    protected fun getPageRoundRect(): NineSliceShape = roundRectShape

    protected fun getRoundTabInvertedShape(): NineSliceShape = roundTabInvertedShape

    protected fun getRoundTabShape(): NineSliceShape = roundTabShape

    protected fun getCursorGlowTexture(): TextureRegion = cursorGlowTexture

    protected fun getCursorShadowTexture(): TextureRegion = cursorShadowTexture

    protected fun getCursorTexture(): TextureRegion = cursorTexture

    protected fun getTimeStripeShape(): TextureShape = timeStripeShape

    /**
     * Starts from applyBaseStyle and then replaces its size and spacing. The size is floor(36 *
     * scale), or floor(54 * scale) on medium devices: at scale 1.25 that gives 45 or 67 (67.5
     * floored).
     */
    protected open inner class PageSetup : Setup() {
        override fun apply(control: Control) {
            val button = control as Button
            applyBaseStyle(button)

            button.skin = skin

            var buttonSize: Float = floor(36 * scale)
            if (DeviceInfo.isMedium) {
                buttonSize = floor(54 * scale)
            }

            button.cornerRadius = 4 * scale
            button.spacing = 0f
            button.width = buttonSize
            button.height = buttonSize
        }
    }

    private inner class TransparentButtonSetup : Setup() {
        override fun apply(control: Control) {
            val button = control as Button
            applyBaseStyle(button)
            button.skin = createDarkBackgroundSkin()
            button.focusSkin = createFocusSkin()
        }
    }

    /**
     * applyBaseStyle is applied first, so its font is then replaced with accentFont for tabs.
     */
    private inner class TabSetup : Setup() {
        override fun apply(control: Control) {
            val button = control as Toggle
            applyBaseStyle(button)
            button.skin = skin
            button.font = accentFont
        }
    }

    /**
     * Gives the control a skin whose normal and dark states both read the dark background
     * properties.
     */
    private inner class LiveTabSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as PanelControl
            b.skin = createDarkBackgroundSkin()
        }
    }

    /**
     * Builds inline the same skin the skin getter returns, over the shared round rect, and adds a
     * focus skin.
     */
    private inner class SwitchSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as SwitchControl
            b.alphaProperty = "alpha"
            b.colorProperty = "color"
            val skin =
                Skin(GlSprite(getPageRoundRect())).apply {
                    name = "skin"
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                    darkAlphaProperty = "darkBackgroundAlpha"
                    darkColorProperty = "darkBackgroundColor"
                }
            b.skin = skin
            b.focusSkin = createFocusSkin()
        }
    }

    private inner class SliderSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as SliderControl
            b.skin = createDarkSkin()
        }
    }

    /**
     * barHeight is 0 for every scale, since 0 * scale is always 0.
     */
    private inner class ProgressSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as ProgressControl
            b.barHeight = 0 * scale
            b.backgroundSkin = createDarkSkin()
            b.textFont = font
        }
    }

    /**
     * Reads the atlas from WeatherStage.instance rather than this class's textureAtlas getter.
     */
    private inner class IconSetup : Setup() {
        override fun apply(control: Control) {
            (control as IconControl).apply {
                val atlas = WeatherStage.instance.textureAtlas
                circleIcon = NamedTextureRegion(atlas.getTextureRegion("ic_circle_container_24dp"), false)
                refreshIcon = NamedTextureRegion(atlas.getTextureRegion("ic_refresh_white_24dp"), false)
            }
        }
    }

    /**
     * Replaces the base paddings and hit height with larger ones; at scale 2 the hit height is 120
     * and the vertical padding 32. It clears alphaProperty and colorProperty and uses a white
     * label. The skin uses fixed colours, 0x113f6f at alpha 0.8 normally and 0.6 when focused,
     * instead of property names.
     */
    private inner class GameButtonSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Button
            applyBaseStyle(b)
            b.hitHeight = 60 * scale
            b.paddingLeft = 8f * scale
            b.paddingRight = 8f * scale
            b.paddingTop = 16 * scale
            b.paddingBottom = 16 * scale
            b.alphaProperty = null
            b.colorProperty = null
            val label = TextFieldFactory.instance.createTextFieldWithStyle(font)
            label.multColor = 0xffffff
            label.alpha = 1f
            b.setLabel(label)
            val skin =
                Skin(GlSprite(getPageRoundRect())).apply {
                    name = "skin"

                    normalAlpha = 0.8f
                    normalColor = 0x113f6f
                    focusColor = 0x113f6f
                    focusAlpha = 0.6f
                }
            b.skin = skin
        }
    }

    /**
     * Does not call applyBaseStyle, so it sets every field itself. In RTL both the up shape and
     * the focus shape are mirrored with scaleX -1.
     */
    private inner class LiveButtonSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Button
            b.focusable = true
            val atlas = WeatherStage.instance.textureAtlas

            val shape =
                GlShape(getLiveButtonShape()).apply {
                    if (RtlConfig.isRtl) {
                        scaleX = -1f
                    }
                }

            // The skin variable first holds the up skin. Its name is set twice, and the later
            // "liveButton upSkin" wins. The variable is then reused for the focus skin.
            var skin = Skin(shape)
            skin.name = "skin"

            skin.alphaProperty = "backgroundAlpha"
            skin.colorProperty = "backgroundColor"
            skin.darkAlphaProperty = "darkBackgroundAlpha"
            skin.darkColorProperty = "darkBackgroundColor"
            b.alphaProperty = "alpha"
            b.colorProperty = "color"
            skin.name = "liveButton upSkin"
            b.skin = skin

            val focusShape =
                GlShape(getLiveButtonShape()).apply {
                    if (RtlConfig.isRtl) {
                        scaleX = -1f
                    }
                }

            skin =
                Skin(focusShape).apply {
                    name = "skin"
                    normalAlpha = 1f
                    colorProperty = "focusColor"
                    focusAlpha = 1f
                }
            b.focusSkin = skin

            b.clickable = true
            // Sizes here are truncated with toInt rather than rounded. At scale 1.25 the spacing
            // of 15 stays 15, and the padding of 12.5 becomes 12.
            b.spacing = (12 * scale).toInt().toFloat()

            var paddingTop: Float
            var paddingBottom: Float
            var labelFont: FontStyle

            // Small devices get no horizontal padding and use accentFont; other devices get 10 *
            // scale on each side and the base font.
            if (DeviceInfo.isSmall) {
                b.paddingLeft = 0f * scale
                b.paddingRight = 0f * scale
                paddingTop = 5 * scale
                paddingBottom = 8 * scale
                labelFont = accentFont
            } else {
                b.paddingLeft = (10 * scale).toInt().toFloat()
                b.paddingRight = (10 * scale).toInt().toFloat()
                paddingTop = (20 * scale).toInt().toFloat()
                paddingBottom = (20 * scale).toInt().toFloat()
                labelFont = font
            }
            // In RTL the top padding takes the bottom value. On small devices at scale 2 both are
            // then 16, instead of 10 on top and 16 below.
            b.paddingTop = (if (RtlConfig.isRtl) paddingBottom else paddingTop).toInt().toFloat()
            b.paddingBottom = paddingBottom.toInt().toFloat()
            b.setLabel(TextFieldFactory.instance.createTextFieldWithStyle(labelFont))
            b.width = (70 * scale).toInt().toFloat()
            b.height = (35 * scale).toInt().toFloat()
            // The hit area is 30 wide by 75 high at scale 1, unlike the visual size of 70 by 35.
            b.hitWidth = 30 * scale
            b.hitHeight = 75 * scale
            val icon = NamedTextureRegion(atlas.findTextureRegion("live-rewind"), false)
            b.icon = icon
            // pivotX is adjusted relative to its current value. In RTL the icon is mirrored and
            // its pivot moved by +12 * scale; otherwise the pivot is moved by -5 * scale.
            if (RtlConfig.isRtl) {
                icon.scaleX = -1f
                icon.pivotX += 12f * scale
            } else {
                icon.pivotX -= 5f * scale
            }
            b.iconColor = 0xffffff
            b.iconPadding = 0
        }
    }

    /**
     * Keeps the base style but sets 8 * scale padding on all four sides. The skin is fixed dark
     * grey, at alpha 0.4 normally and 0.8 when focused.
     */
    private inner class AlarmPromptSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Button
            applyBaseStyle(b)
            val horizontal = 8f * scale
            val vertical = 8f * scale
            b.paddingTop = vertical
            b.paddingBottom = vertical
            b.paddingLeft = horizontal
            b.paddingRight = horizontal
            val skin =
                Skin(GlSprite(getPageRoundRect())).apply {
                    name = "skin"
                    normalAlpha = 0.4f
                    normalColor = 0x222222
                    focusAlpha = 0.8f
                    focusColor = 0x222222
                }
            b.skin = skin
        }
    }

    /**
     * A square button 53 * scale on a side, for example 106 at scale 2, with 4 * scale padding all
     * round, a fresh plainSkin and a focus skin.
     */
    private inner class TvButtonSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Button
            applyBaseStyle(b)
            val padding = 4f * scale
            b.paddingLeft = padding
            b.paddingRight = padding
            b.paddingTop = padding
            b.paddingBottom = padding
            val buttonSize = 53 * scale
            b.width = buttonSize
            b.height = buttonSize
            b.font = font
            b.skin = plainSkin
            b.focusSkin = createFocusSkin()
            b.clickable = true
        }
    }

    /**
     * The skin wraps the atlas region directly rather than a GlSprite over a shared shape, and
     * sets only the normal background properties, with no dark pair.
     */
    private inner class CloseButtonSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Button
            val stage = WeatherStage.instance
            val atlas = stage.textureAtlas
            val skin =
                Skin(atlas.getRegion("small-circle")).apply {
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                }
            b.skin = skin
            b.alphaProperty = "alpha"
            b.colorProperty = "color"
            b.icon = stage.textureAtlas.getRegion("small-close-icon")
        }
    }

    /**
     * The pointer pivot is centred horizontally: a region 20 wide gets pivotX 10. The pointer
     * colour comes from the uiManager's highlightColor.
     */
    private inner class TooltipSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as TooltipControl
            val stage = WeatherStage.instance
            val atlas = stage.textureAtlas
            val texture = atlas.findTextureRegion("tooltip-pointer")
            val pointerRegion = NamedTextureRegion(texture, false)
            pointerRegion.pivotX = pointerRegion.width / 2f
            b.pointer = TooltipPointer(pointerRegion)
            val color = uiManager.getColor("highlightColor")

            b.textStyle = accentFont
            b.pointerColor = color
        }
    }

    /**
     * Pairs a fresh dimFill skin with a focus skin.
     */
    private inner class TooltipTextSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as PanelControl
            b.skin = dimFill
            b.focusSkin = createFocusSkin()
        }
    }

    /**
     * Lets TooltipTextControl have a registered setup that changes nothing.
     */
    private inner class EmptySetup : Setup() {
        override fun apply(control: Control) {
        }
    }

    /**
     * Sets a fresh plainSkin and clears the title to null.
     */
    private inner class CrumbSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as CrumbControl
            b.skin = plainSkin
            b.title = null
        }
    }

    private inner class PanelSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as PanelControl
            b.skin = plainSkin
        }
    }

    /**
     * Gives the breadcrumb bar separate textures for the selected crumb and the other crumbs.
     */
    private inner class BreadcrumbSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as BreadcrumbBar
            val atlas = WeatherStage.instance.textureAtlas
            b.setSelectedCrumbTexture(atlas.getTextureRegion("android-crumb-selected"))
            b.setCrumbTexture(atlas.getTextureRegion("android-crumb"))
        }
    }

    private inner class PillSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as ColorControl
            c.font = accentFont
        }
    }

    /**
     * Builds the same four-property skin as the skin getter, inline over the shared round rect.
     */
    private inner class BackgroundSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as BackgroundButton
            val skin =
                Skin(GlSprite(getPageRoundRect())).apply {
                    name = "skin"
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                    darkAlphaProperty = "darkBackgroundAlpha"
                    darkColorProperty = "darkBackgroundColor"
                }
            c.skin = skin
        }
    }

    /**
     * Starts at 140 by 45 * scale and grows both sides by 1.4 on devices that are not small. At
     * scale 1 that gives 196 by 63, and a hit area 40 * scale larger on each side: 236 by 103.
     */
    private inner class ProgressBarSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as ProgressBarControl
            var width = 140 * scale
            var height = 45 * scale
            if (!DeviceInfo.isSmall) {
                width *= 1.4f
                height *= 1.4f
            }
            c.setSize(width, height)
            c.hitHeight = height + 40f * scale
            c.hitWidth = width + 40f * scale
            c.textStyle = secondaryFont
        }
    }

    /**
     * Both fonts are accentFont, and the text colour is fixed at white.
     */
    private inner class ColorsSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Inspector
            b.labelFont = accentFont
            b.valueFont = accentFont
            b.labelColor = secondaryFont
            b.valueColor = mutedFont
            b.textColor = 0xffffff
        }
    }

    /**
     * Repeats ColorsSetup and adds a rounded skin with normal background properties only.
     */
    private inner class FrontSkinSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as Inspector
            b.labelFont = accentFont
            b.valueFont = accentFont
            b.labelColor = secondaryFont
            b.valueColor = mutedFont
            b.textColor = 0xffffff
            val skin =
                Skin(GlSprite(getPageRoundRect())).apply {
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                    name = "skin"
                }
            b.skin = skin
        }
    }

    /**
     * The primary font is the base font and the secondary font is accentFont.
     */
    private inner class HeaderColorSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as BackgroundControl
            b.primaryFont = font
            b.secondaryFont = accentFont
            b.secondaryColor = secondaryFont
        }
    }

    /**
     * Repeats HeaderColorSetup and adds a rounded skin that has no dark-state properties.
     */
    private inner class HeaderSkinSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as BackgroundControl
            b.primaryFont = font
            b.secondaryFont = accentFont
            b.secondaryColor = secondaryFont
            val skin =
                Skin(GlSprite(getPageRoundRect())).apply {
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                    name = "skin"
                }
            b.skin = skin
        }
    }

    /**
     * Builds three skins for the control. The normal skin's sprite is reset, committed and flushed
     * before it is wrapped, while the selected skin's sprite is wrapped as built. The dark skin
     * sits on an empty GraphicsShape.
     */
    private inner class TimeStripeSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as TimeStripeControl

            GlSprite(getPageRoundRect()).apply {
                reset()
                commit()
                flush()
                c.skinNormal =
                    Skin(this).apply {
                        name = "skin"
                        alphaProperty = "backgroundAlpha"
                        colorProperty = "backgroundColor"
                    }
            }

            c.skinSelected =
                Skin(GlSprite(getPageRoundRect())).apply {
                    name = "skin"
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                }

            Skin(GraphicsShape()).apply {
                name = "skin"
                alphaProperty = "darkBackgroundAlpha"
                colorProperty = "darkBackgroundColor"
                c.darkSkin = this
            }

            // Small devices get floor(64 * scale) height and floor(25 * scale) thumb width; others
            // get floor(85 * scale) and floor(40 * scale). At scale 1.5 that is 96 and 37, or 127
            // and 60. The corner radius is the same in both branches.
            var height = floor(64 * scale)
            c.thumbWidth = floor(25 * scale)
            c.cornerRadius = floor(4f * scale)
            if (!DeviceInfo.isSmall) {
                height = floor(85 * scale)
                c.thumbWidth = floor(40 * scale)
                c.cornerRadius = floor(4f * scale)
            }
            c.height = height
            GlShape(getTimeStripeShape()).apply {
                name = "timeStripe"
                c.getTimeStripe().addChild(this)
            }

            // Evaluates 24 * scale first and swaps in 15 * scale on small devices.
            val h = (24 * scale).let { if (DeviceInfo.isSmall) 15 * scale else it }

            c.getTimeStripe().height = h
            val icons = c.getCrumbIcons()
            // The default and focused icons wrap the same cursor texture. invalidateAll runs only
            // after all four icons are assigned.
            icons.iconDefault = NamedTextureRegion(getCursorTexture(), false)

            icons.iconShadow = NamedTextureRegion(getCursorShadowTexture(), false)
            icons.iconFocused = NamedTextureRegion(getCursorTexture(), false)
            icons.iconGlow = NamedTextureRegion(getCursorGlowTexture(), false)
            icons.invalidateAll()
            val progress = c.getProgressBar()
            progress.font = font
            // The progress bar height is 21.5 * scale on small devices and 24 * scale otherwise.
            val progressHeight = (24 * scale).let { if (DeviceInfo.isSmall) 21.5f * scale else it }
            progress.height = progressHeight
            c.getTimeStripe().fill = primaryFont
        }
    }

    /**
     * Sets the same grey and alpha 0.55 used by dimFill, directly on the control.
     */
    private inner class DimSetup : Setup() {
        override fun apply(control: Control) {
            val b = control as DimControl
            b.color = 0x7d7d7d
            b.alpha = 0.55f
        }
    }

    /**
     * The control's main skin is the inverted dark skin. The front tab reads the normal background
     * properties in both states, and the back tab reads the dark ones in both states.
     */
    private inner class ToggleSkinSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as ToggleControl
            c.skin = createDarkSkin()
            var skin: DisplayObject
            var front =
                Skin(GlSprite(getRoundTabShape())).apply {
                    name = "front"
                    alphaProperty = "backgroundAlpha"
                    colorProperty = "backgroundColor"
                    darkAlphaProperty = "backgroundAlpha"
                    darkColorProperty = "backgroundColor"
                }

            var back =
                Skin(GlSprite(getRoundTabInvertedShape())).apply {
                    name = "back"
                    alphaProperty = "darkBackgroundAlpha"
                    colorProperty = "darkBackgroundColor"
                    darkAlphaProperty = "darkBackgroundAlpha"
                    darkColorProperty = "darkBackgroundColor"
                }

            skin =
                ToggleSkin(front, back).apply {
                    name = "skin"
                }
            c.toggleSkin = skin
            // Focus skins are built only when Ui.isTouch is false. The front tab then takes a
            // fixed alpha of 1 with focusColor, and the focused text colour is white.
            if (!Ui.isTouch) {
                front =
                    Skin(GlSprite(getRoundTabShape())).apply {
                        name = "frontFocusedSkin"
                        normalAlpha = 1f
                        colorProperty = "focusColor"
                        focusAlpha = 1f
                    }

                back =
                    Skin(GlSprite(getRoundTabInvertedShape())).apply {
                        name = "backFocusedSkin"
                        alphaProperty = "darkBackgroundAlpha"
                        colorProperty = "darkBackgroundColor"
                    }

                skin =
                    ToggleSkin(front, back).apply {
                        name = "skin"
                    }
                c.focusToggleSkin = skin
                c.focusedColor = 0xffffff
            }

            // Sets accentFont and the base font on the control.
            c.setFont(accentFont)
            c.setLabelFont(font)
        }
    }

    /**
     * Pairs the inverted dark skin with a fresh grey fill.
     */
    private inner class ToggleColorSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as ToggleColorControl
            c.skin = createDarkSkin()
            c.fillSkin = dimFillAlt
        }
    }

    /**
     * Assigns a fresh plainSkin to the time control.
     */
    private inner class ClockSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as TimeControl
            c.skin = plainSkin
        }
    }

    /**
     * Public, unlike every other setup here except the protected open PageSetup; it assigns a
     * fresh plainSkin.
     */
    inner class CursorSetup : Setup() {
        override fun apply(control: Control) {
            val c = control as CursorHost
            c.skin = plainSkin
        }
    }
}
