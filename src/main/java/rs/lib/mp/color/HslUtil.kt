/*
 * Converts packed 0xRRGGBB colours to and from hue, saturation and lightness, each from 0 to 1.
 * rgbToHsl fills an Hsl the caller gives, and hslToRgb packs a new int, rounding each channel.
 */
package rs.lib.mp.color

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object HslUtil {
    /** Writes the hue, saturation and lightness of 0xRRGGBB [rgb] into [out]. */
    fun rgbToHsl(rgb: Int, out: Hsl) {
        val r = (rgb shr 16 and 0xff) / 255f
        val g = (rgb shr 8 and 0xff) / 255f
        val b = (rgb and 0xff) / 255f
        val hi = max(r, max(g, b))
        val lo = min(r, min(g, b))
        val d = hi - lo
        out.lightness = (hi + lo) / 2
        // Grey has all channels equal, so it has no hue or saturation; returning here also keeps
        // the divisions below from dividing by zero.
        if (d == 0f) {
            out.hue = 0f
            out.saturation = 0f
            return
        }
        out.saturation = d / (1 - abs(2 * out.lightness - 1))
        val h = when (hi) {
            // Adding 6 keeps the hue from going negative. For 0xff00ff, (0 - 1) / 1 + 6 = 5, so
            // the hue is 5/6.
            r -> (g - b) / d + (if (g < b) 6 else 0)
            g -> (b - r) / d + 2
            else -> (r - g) / d + 4
        }
        out.hue = h / 6
    }

    /** The 0xRRGGBB colour of [hsl]. */
    fun hslToRgb(hsl: Hsl): Int {
        val l = hsl.lightness
        val c = (1 - abs(2 * l - 1)) * hsl.saturation
        val h = hsl.hue * 6
        val x = c * (1 - abs(h % 2 - 1))
        val m = l - c / 2
        // The integer part of h picks one of six sectors. A hue of exactly 1 gives 6 and falls to
        // else, where x is 0, so the result is the same red as hue 0.
        val (r, g, b) = when (h.toInt()) {
            0 -> Triple(c, x, 0f)
            1 -> Triple(x, c, 0f)
            2 -> Triple(0f, c, x)
            3 -> Triple(0f, x, c)
            4 -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }
        return (channel(r + m) shl 16) or (channel(g + m) shl 8) or channel(b + m)
    }

    /**
     * Clamping keeps float rounding from pushing a channel outside 0..255.
     */
    private fun channel(v: Float): Int = (v * 255).roundToInt().coerceIn(0, 255)
}
