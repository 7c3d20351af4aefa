package rs.lib.mp.pixi

import rs.lib.mp.event.EventBase

/**
 * A gesture recognised on a display object (a tap).
 */
class PixiEvent(type: String) : EventBase(type)
