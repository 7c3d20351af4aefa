package app.ui.skin

/** The text part of a tooltip; its setup leaves it as built. */
class TooltipTextControl : Control()
