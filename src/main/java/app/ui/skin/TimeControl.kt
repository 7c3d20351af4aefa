package app.ui.skin

/** The clock panel. */
class TimeControl : Control()
