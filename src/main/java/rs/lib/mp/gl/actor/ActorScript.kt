package rs.lib.mp.gl.actor

import rs.lib.mp.script.Script

/**
 * A script that moves one actor.
 */
abstract class ActorScript(val actor: Actor) : Script()
