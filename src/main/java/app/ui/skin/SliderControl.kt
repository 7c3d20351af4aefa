package app.ui.skin

/** A slider over its skin. */
class SliderControl : Control()
