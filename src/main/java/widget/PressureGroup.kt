package widget

import layout.Layout
import layout.LayoutContainer

/** The pressure row of the details panel: its text and trend arrow, placed by the layout. */
class PressureGroup(layout: Layout) : LayoutContainer(layout)
