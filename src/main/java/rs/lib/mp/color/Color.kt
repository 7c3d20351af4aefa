package rs.lib.mp.color

/** A colour as packed 0xRRGGBB in [argb] with a separate [alpha]. */
class Color(var argb: Int = 0, var alpha: Float = 1f)
