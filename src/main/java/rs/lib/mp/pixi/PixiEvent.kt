package rs.lib.mp.pixi

import rs.lib.mp.event.EventBase

/**
 * A gesture recognised on a display object (a tap), with the touch that ended it.
 */
class PixiEvent(type: String, @JvmField val rsEvent: RsEvent) : EventBase(type)
