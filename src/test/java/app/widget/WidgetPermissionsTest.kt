/*
 * Tests the WidgetPermissions helpers under Robolectric. It covers a runtime permission check that
 * follows shadow grants and read or read-write URI checks against a context that answers
 * checkUriPermission. It also covers taking and releasing a persisted URI permission. A second
 * test checks that a ContextHolder subclass keeps the context passed in.
 */
package app.widget

import android.Manifest
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import res.R

@RunWith(RobolectricTestRunner::class)
class WidgetPermissionsTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://docs/tree/1")
    private val read = Intent.FLAG_GRANT_READ_URI_PERMISSION
    private val write = Intent.FLAG_GRANT_WRITE_URI_PERMISSION

    /** A context that grants this process [granted] on [uri]. */
    private fun granting(granted: Int) = object : ContextWrapper(app) {
        // Grants only when the URI, pid and uid match this process and every requested flag bit is
        // in granted: with granted = read, a read-or-write request fails because the write bit is
        // missing.
        override fun checkUriPermission(u: Uri?, pid: Int, uid: Int, flags: Int) =
            if (u == uri && pid == Process.myPid() && uid == Process.myUid() && flags and granted == flags) {
                PackageManager.PERMISSION_GRANTED
            } else PackageManager.PERMISSION_DENIED
    }

    @Test
    fun permissionHelpersFollowTheGrants() {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        // Fine location starts denied and reads as granted after the shadow grant.
        assertFalse(WidgetPermissions.hasPermission(app, permission))
        shadowOf(app).grantPermissions(permission)
        assertTrue(WidgetPermissions.hasPermission(app, permission))

        assertFalse(WidgetPermissions.hasReadUriPermission(granting(0), uri))
        assertTrue(WidgetPermissions.hasReadUriPermission(granting(read), uri))
        // Read alone does not satisfy the read-write check.
        assertFalse(WidgetPermissions.hasReadWriteUriPermission(granting(read), uri))
        assertTrue(WidgetPermissions.hasReadWriteUriPermission(granting(read or write), uri))

        WidgetPermissions.takeUriPermission(app, uri)
        val taken = app.contentResolver.persistedUriPermissions.single { it.uri == uri }
        // Taking persists both read and write on the URI; after release, no write entry remains.
        assertTrue(taken.isReadPermission && taken.isWritePermission)
        WidgetPermissions.releaseUriPermission(app, uri)
        assertFalse(app.contentResolver.persistedUriPermissions.any { it.isWritePermission })
    }

    @Test
    fun contextHolderKeepsTheContextItWasMadeWith() {
        val holder = object : ContextHolder(app) {
            // The override only makes the holder concrete with a layout; the test reads only its
            // context.
            override val layoutResId = R.layout.unlock_dialog
        }
        assertSame(app, holder.context)
    }
}
