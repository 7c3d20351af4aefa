package yo.lib.mp.model

import billing.LicenseManager
import config.AppSettings
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.appdata.AppdataRepository

/**
 * The app-wide model.
 */
object YoModel {
    /**
     * Made when YoModel is first touched, while momentModel waits for its first read and takes the
     * home city of that moment.
     */
    @JvmStatic
    val licenseManager = LicenseManager()

    /** The downloaded app data files and their usage marks. */
    @JvmStatic
    val appdataRepo = AppdataRepository()

    /** The moment model of the home city, which the app and the wallpaper show. */
    @JvmStatic
    val momentModel by lazy { MomentModel(Location(AppSettings.getInstance().homeCity)) }
}
