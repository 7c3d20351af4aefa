package app.ui.skin

/** A page button. */
class PageControl : Button()
