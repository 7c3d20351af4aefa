package rs.lib.mp.pixi

import rs.lib.mp.event.EventBase

/**
 * Sent by the stage once per rendered frame.
 */
class FrameEvent : EventBase("frame")
