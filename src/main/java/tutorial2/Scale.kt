package tutorial2

import display.DisplayScale

/** The scale the UI atlas art is drawn at: the display's texture level factor. */
object Scale {
    /**
     * Read on each call rather than kept here.
     */
    fun current(): Float = DisplayScale.instance.getFactor()
}
