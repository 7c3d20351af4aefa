/*
 * Base Component that holds an Android Context and requires a layoutResId.
 */
package app.widget

import android.content.Context
import app.core.Component

abstract class ContextHolder(val context: Context): Component() {
	abstract val layoutResId: Int
}
