package rs.lib.mp.gl.display

/**
 * A text shadow: a copy of the glyphs offset by (offsetX, offsetY) in colour 0xRRGGBB at alpha.
 */
class DropShadow(val offsetX: Float, val offsetY: Float, val color: Int, val alpha: Float)
