package rs.lib.mp.gl.display

/**
 * A sized area that other objects are laid out or moved within.
 */
open class Box : GlContainer()
