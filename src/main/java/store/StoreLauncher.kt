/*
 * Builds and launches intents that lead to the in-app purchase screen or to store pages. The
 * license manager's isSubscriptionPowered flag chooses between a PurchaseIntents intent and the
 * unlimited store page URL. When no activity can handle the intent, the code falls back to a fixed
 * free-version store link. openUrl shows a toast as its last resort.
 */
package store

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AndroidRuntimeException
import android.widget.Toast
import core.Analytics
import core.Diagnostics
import purchase.PurchaseIntents
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel

object StoreLauncher {

    @JvmStatic
    fun createStoreIntent(context: Context, feature: Int): Intent {
        // Without subscription power the feature argument is ignored and the unlimited store page
        // is opened instead.
        return if (!YoModel.licenseManager.isSubscriptionPowered) {
            createUnlimitedIntent()
        } else {
            createUnlockIntent(context, feature)
        }
    }

    fun createUnlockIntent(context: Context, feature: Int): Intent {
        return PurchaseIntents.createIntent(context, feature, false, false)
    }

    private fun createUnlimitedIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(StoreUtil.getUnlimitedStorePageUrl())
        return intent
    }

    private fun createViewIntent(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(url)
        return intent
    }

    @JvmStatic
    fun openStore(context: Context, feature: Int) {
        val intent = createStoreIntent(context, feature)
        // Only the first launch is guarded here. An exception from the fallback launch reaches the
        // caller.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Diagnostics.reportException(e)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=APP_ID&referrer=utm_source%3Dapp_free")
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun openSubscriptionOrStore(context: Context, askToRateFlag: Boolean) {
        val licenseManager = YoModel.licenseManager
        if (licenseManager.isSubscriptionPowered) {
            val intent = PurchaseIntents.createIntent(context, 0, true, askToRateFlag)
            // AndroidRuntimeException is reported and swallowed, and the method returns without
            // trying a store page.
            try {
                context.startActivity(intent)
            } catch (e: AndroidRuntimeException) {
                Diagnostics.reportException(e)
            }
            return
        }
        openUnlimitedStore(context)
    }

    @JvmStatic
    fun openFreeVersionStore(context: Context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=APP_ID&referrer=utm_source%3Dapp_free")
    }

    @JvmStatic
    fun openUnlimitedStore(context: Context) {
        val url = StoreUtil.getUnlimitedStorePageUrl()
        openUrl(context, url)
    }

    /**
     * Tries the given URL, then the free-version link, then shows a toast. Control reaches the
     * analytics call in each of these cases.
     */
    private fun openUrl(context: Context, url: String) {
        val intent = createViewIntent(url)
        try {
            context.startActivity(intent)
        } catch (e1: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=APP_ID&referrer=utm_source%3Dapp_free")
            try {
                context.startActivity(intent)
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(context, "No Activity found to open the store", Toast.LENGTH_SHORT).show()
            }
        }
        Analytics.logEvent("click_open_unlimited_in_store", null)
    }
}
