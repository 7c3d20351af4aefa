package config

import display.DisplaySettings
import yo.lib.mp.model.location.CityInfo
import yo.lib.mp.model.location.StationInfo

/**
 * The app's settings: the UI density in dp, which the wallpaper screen converts to pixels, the
 * display settings the landscape controller hands to the landscape, and the home city the
 * app's moment model is made for (London).
 */
class AppSettings {
    /**
     * Fixed at 1, so a 48 dp bar is 48 px.
     */
    val density = 1f
    val displaySettings = DisplaySettings()
    val homeCity = CityInfo(51.5, -0.12, 0f, StationInfo("London"))

    companion object {
        // One shared instance, made when the companion loads.
        private val instance = AppSettings()

        @JvmStatic
        fun getInstance(): AppSettings = instance
    }
}
