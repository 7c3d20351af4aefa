package scene

import rs.lib.mp.pixi.DisplayObject

/**
 * What a renderer shows: the root display object of a screen.
 */
class Scene(val root: DisplayObject)
