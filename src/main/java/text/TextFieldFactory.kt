/*
 * Creates TextField instances backed by TextFieldImpl, either with an explicit FontManager or from
 * a style alone.
 */
package text

import textfield.TextFieldImpl

object TextFieldFactory {
    val instance: TextFieldFactory get() = this

    fun createTextField(fontManager: FontManager, fontStyle: FontStyle): TextField {
        return TextFieldImpl(fontManager, fontStyle)
    }

    fun createTextFieldWithStyle(fontStyle: FontStyle): TextField {
        return TextFieldImpl(fontStyle)
    }
}
