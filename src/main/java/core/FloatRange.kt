package core

/** A span of float values from [start] to [end]. */
data class FloatRange(val start: Float, val end: Float)
