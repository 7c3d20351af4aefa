package rs.lib.mp.pixi

import rs.lib.mp.event.EventBase

/**
 * Sent by the stage once per rendered frame, with the frame's time step in milliseconds.
 */
class FrameEvent(@JvmField val deltaMs: Long) : EventBase("frame")
