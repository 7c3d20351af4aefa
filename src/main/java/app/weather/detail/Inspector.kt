package app.weather.detail

import app.ui.skin.Control
import text.FontStyle
import text.TextField
import text.TextFieldFactory
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The weather details panel of a moment model. Its detail items attach to it: they read the
 * model, find their texts by key, and take the panel's text style, colour and alpha. Its setup
 * gives the fonts and the text colour; the "background" variant adds a skin.
 */
class Inspector(val model: MomentModel) : Control() {
    var labelFont: FontStyle? = null
    var valueFont: FontStyle? = null
    var labelColor: FontStyle? = null
    var valueColor: FontStyle? = null
    /**
     * White until a setup gives the text colour.
     */
    var textColor = 0xffffff

    /** The colour the items tint their texts and icons with: the text colour. */
    val multColor: Int
        get() = textColor

    /** Whether the panel is drawn; items take their interactivity from it when they attach. */
    var isRenderEnabled = true

    /**
     * One field per key, kept for the panel's life.
     */
    private val texts = HashMap<String, TextField>()

    /** The value font in the text colour; the stage's default font before a setup gave one. */
    val textStyle: FontStyle
        get() = FontStyle(textColor, (valueFont ?: defaultFont).size)

    /** The panel's text for the key (such as "[pressure]"), made in the text style on first use. */
    fun findText(key: String): TextField =
        texts.getOrPut(key) {
            // Later calls return this same field, so changes to the colour or fonts made after it
            // exists don't restyle it.
            TextFieldFactory.createTextFieldWithStyle(textStyle).also { it.name = key }
        }
}
