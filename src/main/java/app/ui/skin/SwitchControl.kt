package app.ui.skin

/** An on/off switch: a toggle whose label and icon follow the theme properties. */
class SwitchControl : Toggle()
