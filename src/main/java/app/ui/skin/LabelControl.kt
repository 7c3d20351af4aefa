package app.ui.skin

/** A label styled as a page button. */
class LabelControl : Button()
