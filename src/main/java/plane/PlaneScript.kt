/*
 * Base for plane scripts, exposing the plane part's Actor directly.
 */
package plane

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.script.ScriptBase

open class PlaneScript(@JvmField var plane: PlanePart) : ScriptBase() {

    val actor: Actor
        get() = plane.actor
}
