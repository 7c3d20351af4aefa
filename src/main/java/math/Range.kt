package math

/** A span of values from [start] to [end]. */
data class Range(val start: Float, val end: Float)
