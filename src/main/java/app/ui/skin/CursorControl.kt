package app.ui.skin

/** The time cursor. */
class CursorControl : CursorHost()
