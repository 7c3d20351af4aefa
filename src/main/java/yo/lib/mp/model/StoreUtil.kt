package yo.lib.mp.model

/**
 * Store addresses.
 */
object StoreUtil {
    /**
     * The store page of the unlimited edition.
     */
    @JvmStatic
    fun getUnlimitedStorePageUrl(): String =
        "https://play.google.com/store/apps/details?id=APP_ID_UNLIMITED&referrer=utm_source%3Dapp_free"
}
