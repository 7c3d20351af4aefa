package store

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import common.AppFlags
import common.TaggedLog
import device.DeviceInfo
import res.R
import ui.ViewUtil

/**
 * Builds an AlertDialog that invites the user to unlock a feature, using a layout with a title, a
 * message, a button and an optional image. Tapping the button or the image runs unlockCallback and
 * then opens the store, choosing between the unlimited page and the purchase flow through
 * AppFlags. Dismissal runs dismissCallback and then clears both callbacks while clearOnDismiss is
 * set, so a reused instance needs its callbacks assigned again.
 */
class UnlockDialog(
    private val activity: Activity
) {

    var dismissCallback: (() -> Unit)? = null

    var unlockCallback: (() -> Unit)? = null

    // Callbacks are cleared after dismissal while this is set
    private var clearOnDismiss: Boolean = true


    /**
     * Returns the dialog without showing it; the caller must call show().
     */
    fun createDialog(title: CharSequence, message: CharSequence, buttonText: CharSequence, drawable: Drawable? = null): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.unlock_dialog, null, false)

        val isPortrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val isPhoneInLandscape = !isPortrait && DeviceInfo.isPhone()

        // hide the image when there is none or the screen has no room for it
        val imageView = view.findViewById<ImageView>(R.id.image)
        // A phone in landscape hides the image even when a drawable is given, while a tablet in
        // landscape shows it.
        ViewUtil.setVisible(imageView, drawable != null && (isPortrait || !isPhoneInLandscape))

        if (drawable != null) {
            imageView.setImageDrawable(drawable)
            // The image is tappable only when a drawable exists; a tap acts the same as the unlock
            // button.
            imageView.setOnClickListener { onImageClicked(it) }
        }

        val unlockButton = view.findViewById<Button>(R.id.install_full_version)
        unlockButton.setText(buttonText)
        unlockButton.setOnClickListener { onUnlockClicked(it) }
        view.findViewById<TextView>(R.id.title).setText(title)
        view.findViewById<TextView>(R.id.install_full_version_text).setText(message)

        builder.setView(view)

        val dialog = builder.create()
        // Dismissing in any way, including after a store launch, goes through onDismissed.
        dialog.setOnDismissListener { onDismissed(it) }
        return dialog
    }

    private fun onUnlockClicked(view: View?) {
        TaggedLog.i("UnlockDialog", "unlock button clicked")
        // The callback runs before the store opens, and the dialog itself stays open.
        unlockCallback?.invoke()
        openStore()
    }

    private fun onDismissed(dialogInterface: DialogInterface?) {
        TaggedLog.i("UnlockDialog", "dismiss")
        dismissCallback?.invoke()
        if (clearOnDismiss) {
            clearCallbacks()
        }
    }

    private fun onImageClicked(view: View?) {
        TaggedLog.i("UnlockDialog", "image clicked")
        unlockCallback?.invoke()
        openStore()
    }

    private fun openStore() {
        if(AppFlags.useUnlimitedStorePage) {
            StoreLauncher.openUnlimitedStore(activity)
        } else {
            // Feature 1 is passed to the store launcher for the purchase intent.
            StoreLauncher.openStore(activity, 1)
        }
    }

    fun clearCallbacks() {
        dismissCallback = null
        unlockCallback = null
    }
}
