/*
 * Formats day length, sunrise and sunset for cities at a fixed moment with a UTC clock. Regex
 * ranges allow a few minutes of slack around the expected values. Cases cover London at midsummer,
 * an equatorial day that crosses midnight UTC, and a polar day where all three read "absent".
 */
package yo.lib.mp.model.location.moment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.location.CityInfo
import yo.lib.mp.model.location.Location

@RunWith(RobolectricTestRunner::class)
class MomentModelUtilTest {
    /** The model of a city at noon UTC on 21 June 2024. */
    private fun model(latitude: Double, longitude: Double) =
        MomentModel(Location(CityInfo(latitude, longitude, 0f, null))).also { it.moment.setTimeMs(1_718_971_200_000L) }

    @Test
    fun londonMidsummerDayLengthSunriseAndSunset() {
        val london = model(51.5, -0.12)
        val length = MomentModelUtil.formatDayLength(london)
        assertTrue(length, Regex("Day length 16:(3[5-9]|4[0-2])").matches(length))
        val sunrise = MomentModelUtil.formatSunrise(london)
        assertTrue(sunrise, Regex("Sunrise 3:(4[0-9]) AM").matches(sunrise))
        val sunset = MomentModelUtil.formatSunset(london)
        assertTrue(sunset, Regex("Sunset 8:(1[5-9]|2[0-9]) PM").matches(sunset))
    }

    @Test
    fun dayOverMidnightAndPolarDay() {
        // The clock is UTC at 150 degrees west: sunrise in the afternoon, sunset after midnight.
        val pacific = MomentModelUtil.formatDayLength(model(0.0, -150.0))
        // Near the equator the day is about 12 hours even though it spans midnight UTC, so the
        // length must wrap past midnight rather than go negative.
        assertTrue(pacific, Regex("Day length 12:0[0-9]").matches(pacific))
        // At 78.2° north in midsummer the sun does not set, so all three values read "absent".
        val polar = model(78.2, 15.6)
        assertEquals("Day length absent", MomentModelUtil.formatDayLength(polar))
        assertEquals("Sunrise absent", MomentModelUtil.formatSunrise(polar))
        assertEquals("Sunset absent", MomentModelUtil.formatSunset(polar))
    }
}
