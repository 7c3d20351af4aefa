package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build

/**
 * This object centralizes small helpers for checking and using permissions.
 */
object WidgetPermissions {
	@JvmStatic
	fun getAppWidgetManager(context: Context): AppWidgetManager = context.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager

	/**
	 * Returns true if the caller has been granted [permission].
	 * For [Build.VERSION_CODES.M]+ on regular apps this is an install-time or runtime permission.
	 */
	@JvmStatic
	fun hasPermission(context: Context, permission: String?): Boolean {
		// Below M every permission is granted at install time, so this always returns true there;
		// on M and above a null permission throws.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			context.checkSelfPermission(permission!!) == PackageManager.PERMISSION_GRANTED
		} else {
			// Installation-time permission on older releases.
			true
		}
	}

	/** Check whether the caller currently has read permission for [uri]. */
	@JvmStatic
	fun hasReadUriPermission(context: Context, uri: Uri?): Boolean {
		// Outside a Binder call these return this process's own pid and uid, so the check then
		// covers the app itself.
		val pid = Binder.getCallingPid()
		val uid = Binder.getCallingUid()
		val result = context.checkUriPermission(uri, pid, uid, Intent.FLAG_GRANT_READ_URI_PERMISSION)
		return result == PackageManager.PERMISSION_GRANTED
	}

	/** Check whether the caller currently has read and write permission for [uri]. */
	fun hasReadWriteUriPermission(context: Context, uri: Uri?): Boolean {
		val pid = Binder.getCallingPid()
		val uid = Binder.getCallingUid()
		// Both flags must be granted; a read-only grant fails this check.
		val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
		val result = context.checkUriPermission(uri, pid, uid, flags)
		return result == PackageManager.PERMISSION_GRANTED
	}

	/** Take persistable read/write permission for [uri]. */
	fun takeUriPermission(context: Context, uri: Uri?) {
		val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
		// A null uri throws here rather than being ignored.
		context.contentResolver.takePersistableUriPermission(uri!!, flags)
	}

	/** Release the previously persisted write permission for [uri]. */
	fun releaseUriPermission(context: Context, uri: Uri) {
		try {
			// Only the write grant is released; the read grant taken in takeUriPermission stays
			// persisted.
			context.contentResolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
		}
		catch (_: SecurityException) {
			// Permission may have been never taken or already released.
		}
	}
}
