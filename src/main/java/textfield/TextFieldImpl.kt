package textfield

import rs.lib.mp.pixi.PixiStage
import text.FontManager
import text.FontStyle
import text.TextField

/**
 * The TextField the factory makes: empty text in the style's colour. Without a FontManager it
 * uses the current stage's.
 */
class TextFieldImpl(fontManager: FontManager, style: FontStyle) : TextField(fontManager, "", style) {
    /**
     * Uses the current stage's renderContext as its FontManager.
     */
    constructor(style: FontStyle) : this(PixiStage.current().renderContext, style)

    init {
        // The text is tinted with the style's colour.
        multColor = style.color
    }
}
