/*
 * Drives the store launcher and the unlock dialog, reading each launched intent back from the
 * application's shadow. Without a subscription-powered licence the store opens the unlimited page.
 * With one, it sends a purchase intent that carries the feature, subscription and ask-to-rate
 * extras. When no activity resolves, a toast reports it; when only the free edition's page
 * resolves, both entry points fall back to it. tearDown resets the licence and store-page flags,
 * because they live on process-wide objects that the next test would otherwise inherit.
 */
package store

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import common.AppFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import purchase.PurchaseIntents
import res.R
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * A getter, so each use reads the application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val unlimited = StoreUtil.getUnlimitedStorePageUrl()
    private val free = "https://play.google.com/store/apps/details?id=APP_ID&referrer=utm_source%3Dapp_free"

    /**
     * Pops the next started intent, or null if none started since the last pop, so each assertion
     * consumes exactly one launch.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    @After
    fun tearDown() {
        // Without this reset a following test would begin with a subscription-powered licence and
        // the unlimited-page flag set.
        YoModel.licenseManager.isSubscriptionPowered = false
        AppFlags.useUnlimitedStorePage = false
    }

    @Test
    fun storeIntentsFollowTheLicenceAndFallBack() {
        // The licence is not subscription-powered, so the launch is a view of the unlimited store
        // page.
        StoreLauncher.openStore(app, 3)
        assertEquals(unlimited, started()!!.dataString)
        YoModel.licenseManager.isSubscriptionPowered = true
        StoreLauncher.openStore(app, 3)
        assertEquals(3, started()!!.getIntExtra(PurchaseIntents.EXTRA_FEATURE, 0))
        // For this call both the subscription and the ask-to-rate extras come out true on the
        // purchase action.
        StoreLauncher.openSubscriptionOrStore(app, true)
        val intent = started()!!
        assertEquals(PurchaseIntents.ACTION_PURCHASE, intent.action)
        assertTrue(intent.getBooleanExtra(PurchaseIntents.EXTRA_SUBSCRIPTION, false))
        assertTrue(intent.getBooleanExtra(PurchaseIntents.EXTRA_ASK_TO_RATE, false))

        // No store app: the store page shows a toast.
        shadowOf(app).checkActivities(true)
        // Activity checking is now on and nothing resolves the unlimited page, so no activity
        // starts and the toast text is the only trace.
        StoreLauncher.openUnlimitedStore(app)
        assertNull(started())
        assertEquals("No Activity found to open the store", ShadowToast.getTextOfLatestToast())

        // Only the free edition's page opens: the purchase screen and the store page fall back to it.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "s"; name = "S" } }
        // Only the free page's view intent resolves; the purchase action and the unlimited page
        // still match no activity.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(free)), info)
        // The licence is still subscription-powered, but the purchase screen cannot resolve, so
        // the free page opens instead.
        StoreLauncher.openStore(app, 3)
        assertEquals(free, started()!!.dataString)
        YoModel.licenseManager.isSubscriptionPowered = false
        // With the licence reset, the unlimited page is chosen; it does not resolve either, so the
        // free page opens again.
        StoreLauncher.openSubscriptionOrStore(app, false)
        assertEquals(free, started()!!.dataString)
    }

    @Test
    fun unlockDialogShowsItsViewAndOpensTheStore() {
        // A set-up activity gives the dialog a window and theme to inflate its layout into.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val unlock = UnlockDialog(activity)
        var unlocked = 0
        var dismissed = 0
        // Counters record how often each callback runs, so a double call would show.
        unlock.unlockCallback = { unlocked++ }
        unlock.dismissCallback = { dismissed++ }
        val dialog = unlock.createDialog("Title", "Message", "Unlock", ColorDrawable(0))
        dialog.show()
        assertEquals("Title", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Message", dialog.findViewById<TextView>(R.id.install_full_version_text).text.toString())
        val button = dialog.findViewById<TextView>(R.id.install_full_version)
        assertEquals("Unlock", button.text.toString())

        // Subscription-powered, so the button launches a purchase intent; the dialog passes
        // feature 1.
        YoModel.licenseManager.isSubscriptionPowered = true
        button.performClick()
        assertEquals(1, unlocked)
        assertEquals(1, started()!!.getIntExtra(PurchaseIntents.EXTRA_FEATURE, 0))
        // With the unlimited-page flag set, the image opens the unlimited page even under a
        // subscription-powered licence; both clickable views fire the unlock callback.
        AppFlags.useUnlimitedStorePage = true
        dialog.findViewById<View>(R.id.image).performClick()
        assertEquals(2, unlocked)
        assertEquals(unlimited, started()!!.dataString)

        dialog.dismiss()
        // Dialog dismissal reaches its listener through a posted message, so the looper must run
        // before the count is read; afterwards the unlock callback has been cleared.
        ShadowLooper.idleMainLooper()
        assertEquals(1, dismissed)
        assertNull(unlock.unlockCallback)
    }

    @Test
    fun imageShowsWithADrawableUnlessOnALandscapePhone() {
        fun shown(qualifiers: String, drawable: Drawable?): Boolean {
            // Qualifiers are set before the activity is built, so the dialog inflates for that
            // orientation and width.
            RuntimeEnvironment.setQualifiers(qualifiers)
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val dialog = UnlockDialog(activity).createDialog("", "", "", drawable)
            dialog.show()
            return dialog.findViewById<View>(R.id.image).visibility == View.VISIBLE
        }
        assertTrue(shown("port", ColorDrawable(0)))
        assertFalse(shown("port", null))
        assertFalse(shown("land", ColorDrawable(0)))
        // A 720dp smallest width in landscape keeps the image, so the hiding applies to the
        // narrower landscape case only.
        assertTrue(shown("sw720dp-land", ColorDrawable(0)))
    }
}
