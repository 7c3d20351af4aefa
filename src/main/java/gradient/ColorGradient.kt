package gradient

import rs.lib.mp.color.Color

object ColorGradient {
    /**
     * Writes into [out] the colour of [stops] (in rising position order) at [position]: linear
     * between the stops around it, the end stop's colour beyond either end.
     */
    fun sample(stops: List<ColorStop>, position: Float, out: Color) {
        // -1 when no stop lies past position, 0 when position is before the first; empty stops
        // then throw NoSuchElementException.
        val next = stops.indexOfFirst { it.position > position }
        if (next <= 0) {
            val stop = if (next == 0) stops.first() else stops.last()
            out.argb = stop.color
            out.alpha = stop.alpha
            return
        }
        // Sorted stops give a.position <= position < b.position, so the divisor is above 0.
        val a = stops[next - 1]
        val b = stops[next]
        val t = (position - a.position) / (b.position - a.position)
        var argb = 0
        // Only the RGB bytes are blended; alpha is interpolated on its own.
        for (shift in intArrayOf(16, 8, 0)) {
            val ca = a.color shr shift and 0xff
            val cb = b.color shr shift and 0xff
            // Adding 0.5 rounds to nearest: 0x00 to 0xff at t 0.5 gives 128.
            argb = argb or ((ca + (cb - ca) * t + 0.5f).toInt() shl shift)
        }
        out.argb = argb
        out.alpha = a.alpha + (b.alpha - a.alpha) * t
    }
}
