package app.ui.skin

/** A button whose look is its background skin. */
class BackgroundButton : Button()
