package timebar

import app.ui.skin.Control

/** The time bar of the time bar panel. */
class TimeBar : Control()
