package ui

import android.view.View

object ViewUtil {
    /**
     * Shows the view or removes it from the layout (GONE).
     */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes no room.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
