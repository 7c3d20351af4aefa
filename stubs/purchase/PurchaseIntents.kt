// Stand-in for the billing library's purchase screen intents: billing is not available here, so
// the intent only names the purchase screen and what it was asked for.
package purchase

import android.content.Context
import android.content.Intent

object PurchaseIntents {
    const val ACTION_PURCHASE = "yo.app.action.PURCHASE"
    const val EXTRA_FEATURE = "feature"
    const val EXTRA_SUBSCRIPTION = "subscription"
    const val EXTRA_ASK_TO_RATE = "askToRate"

    /**
     * The purchase screen for [feature]; [subscription] opens it on the subscription offer.
     */
    @JvmStatic
    fun createIntent(context: Context, feature: Int, subscription: Boolean, askToRate: Boolean): Intent {
        val intent = Intent(ACTION_PURCHASE)
        intent.setPackage(context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(EXTRA_FEATURE, feature)
        intent.putExtra(EXTRA_SUBSCRIPTION, subscription)
        intent.putExtra(EXTRA_ASK_TO_RATE, askToRate)
        return intent
    }
}
