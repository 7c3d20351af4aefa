package rs.lib.mp.pixi

/**
 * A 2D vector.
 */
class Vec2(@JvmField var x: Float, @JvmField var y: Float)
