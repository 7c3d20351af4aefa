package app.ui.skin

/** The text colours of the skin. */
object ColorScheme {
    /**
     * 0xRRGGBB values, as Skin.tint takes them; primary is white.
     */
    const val primary = 0xffffff
    const val secondary = 0xb3b3b3
}
