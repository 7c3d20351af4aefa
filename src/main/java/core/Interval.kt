package core

/** A span of values from [start] to [end], e.g. a delay range in milliseconds. */
data class Interval(val start: Float, val end: Float)
