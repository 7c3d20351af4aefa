package web

import android.content.Intent
import android.net.Uri
import platform.App

/** Opens URLs in the app that handles them (a browser), from the application context. */
object UrlOpener {
    val instance: UrlOpener
        get() = this

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.getInstance().startActivity(intent)
    }
}
