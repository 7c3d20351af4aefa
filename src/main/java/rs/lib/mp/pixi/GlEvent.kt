package rs.lib.mp.pixi

import rs.lib.mp.event.EventBase

/**
 * Sent by the stage when its GL surface changes (created, lost, resized).
 */
class GlEvent(type: String) : EventBase(type)
