package app.ui.skin

/** The tab behind the live controls; styled as a panel. */
class LiveTabControl : PanelControl()
