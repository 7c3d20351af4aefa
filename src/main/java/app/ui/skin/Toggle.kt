package app.ui.skin

/** A tab button. */
open class Toggle : Button()
