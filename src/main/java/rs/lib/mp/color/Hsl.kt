package rs.lib.mp.color

/** A colour as hue, saturation and lightness, each from 0 to 1. */
class Hsl(var hue: Float = 0f, var saturation: Float = 0f, var lightness: Float = 0f)
