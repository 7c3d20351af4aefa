/*
 * Tests the cumulus cloud field in a full wallpaper started by startTown. It covers how many
 * clouds the field keeps for a density, the alpha of the extra clouds and their drift with the
 * wind. It also covers the controller that hides clouds in cloudy weather only while clouds are
 * enabled, and the lighting and overcast texture of clouds and sheet. Every step relies on idle
 * time on the main looper to run frames and timers. The shared model's cloud cover is cleared
 * after each test because it outlives the engine.
 */
package clouds

import app.clouds.CloudSheet
import app.clouds.CloudSkyView
import landscape.WeatherStage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sheets.SheetView
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class CumulusBoxTest {
    @After
    fun tearDown() = clearWeather()

    @Test
    fun fieldShowsKeepsCountByDensitySetsAlphaAndMovesWithWind() {
        val engine = startTown()
        val field = engine.dob<CumulusBox>().cloudField
        // 3.5 s lets the field fade in to full alpha.
        idle(3500)
        assertTrue(field.isVisible)
        assertEquals(1f, field.alpha)
        // The count is the field's area with 400 extra height, per 20000 square px, times density;
        // for example, a 720 by 1280 field at 0.5 gives 720 * 1680 / 20000 * 0.5 = 30.24, so 30.
        fun count(d: Float) = (field.width * (field.height + 400) / 20000 * d).toInt()
        assertEquals(count(0.5f), field.getClouds().size)
        field.density = 1f
        idle(40)
        assertEquals(count(1f), field.getClouds().size)
        // The clouds beyond the vertical density's count fade in by the cloud alpha.
        field.setCloudAlpha(0.25f)
        idle(40)
        // With cloud alpha 0.25, the clouds added beyond the 0.5 count show at 0.75 alpha.
        assertEquals(count(1f) - count(0.5f), field.getClouds().count { it.alpha == 0.75f })
        field.density = 0.5f
        idle(40)
        assertEquals(count(0.5f), field.getClouds().size)

        field.setWindStrength(2f, 500f)
        val clouds = ArrayList(field.getClouds())
        val x0 = clouds.map { it.x }
        val clock = engine.renderer.frameClock
        val t0 = clock.time
        idle(100)
        // Elapsed time comes from the renderer's frame clock, which the expected drift is computed
        // from.
        val dt = (clock.time - t0) / 1000f
        assertTrue(dt > 0f)
        clouds.forEachIndexed { i, c ->
            if (x0[i] + c.width > 1 - field.width / 2) assertEquals(x0[i] - 12f * dt * 1000f / c.pseudoZ, c.x, 0.001f)
        }
    }

    @Test
    fun controllerHidesCloudsInCloudyWeatherOnItsTimerWhileEnabled() {
        val engine = startTown()
        val field = engine.dob<CumulusBox>().cloudField
        val context = engine.getLandscapeContext()
        idle(3500)
        engine.weather("clear")
        // 40 minutes with frames held back gives the controller's timer room to act; clear weather
        // keeps the clouds.
        engine.skip(2_400_000)
        assertEquals(1f, field.alpha)

        context.setCloudsEnabled(false)
        engine.weather("partlyCloudy")
        engine.skip(2_400_000)
        // With clouds disabled, partly cloudy weather leaves them at full alpha.
        assertEquals(1f, field.alpha)

        context.setCloudsEnabled(true)
        engine.skip(2_400_000)
        // Once enabled again, the next 40 minutes hide the field completely.
        assertEquals(0f, field.alpha)
        assertFalse(field.isVisible)

        // Playing again shows them.
        engine.landscape().setPlay(false)
        engine.landscape().setPlay(true)
        idle(3500)
        assertEquals(1f, field.alpha)
    }

    @Test
    fun cloudsTakeTheWindAndLightAndTheSheetTheOvercastTexture() {
        val engine = startTown()
        idle(3500)
        val clouds = ArrayList(engine.dob<CumulusBox>().cloudField.getClouds())
        val x0 = clouds.map { it.x }
        val clock = engine.renderer.frameClock
        val t0 = clock.time
        idle(1000)
        val dt = (clock.time - t0) / 1000f
        // Brought to the near end of the z range (1000), a cloud is about its texture's size and
        // drifts about 12 px/s in the landscape's 2 to 4.5 m/s wind.
        clouds.forEachIndexed { i, c ->
            val near = c.pseudoZ / 1000f
            // Scaled by pseudoZ / 1000, the on-screen width is compared with the body texture
            // width, within half of that width.
            assertEquals(c.body.width, c.width * near, c.body.width / 2)
            if (c.x < x0[i]) assertEquals(12f, (x0[i] - c.x) / dt * near, 7f)
        }
        YoModel.momentModel.moment.setTimeMs(1_718_749_800_000L) // 22:30 UTC in June
        idle(40)
        // Late at night, the light darkens the clouds so the first entry of the colour transform
        // falls below 0.5; setLive then returns the shared moment to live time.
        assertTrue(engine.dob<CumulusBox>().cloudField.getClouds()[0].worldColorTransform[0] < 0.5f)
        YoModel.momentModel.moment.setLive()

        val sheet = (engine.dob<CloudSkyView>().getSheet() as SheetView).overcast.getChildAt(0) as CloudSheet
        // The sheet's texture is private, so it is read by reflection and must be the very object
        // that the overcast texture task holds.
        val texture = CloudSheet::class.java.getDeclaredField("texture").apply { isAccessible = true }.get(sheet)
        assertSame((engine.renderer.stage as WeatherStage).landscapeTextures.overcastTextureTask.requireTexture(), texture)
    }
}
