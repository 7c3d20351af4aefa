package app.ui.skin

/** A control that holds a cursor over its skin. */
open class CursorHost : Control()
