package app.ui.skin

/** A plain panel: its skin behind whatever children it holds. */
open class PanelControl : Control()
