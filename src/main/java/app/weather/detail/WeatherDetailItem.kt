/*
 * Base lifecycle for detail rows. attach stores the inspector, runs onAttach and then refresh, and
 * adds view to the parent; detach runs onDetach and removes view from its parent.
 */
package app.weather.detail

import core.Diagnostics
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

abstract class WeatherDetailItem {
    /**
     * This is set only in attach, and the subclasses' lazy views read it, so accessing view or
     * calling refresh before attach throws.
     */
    protected lateinit var inspector: Inspector
    var isAttached = false
        private set

    fun attach(inspector: Inspector, parent: DisplayObjectContainer) {
        isAttached = true
        this.inspector = inspector
        // onAttach and refresh run before the view is added to the parent, and they may be what
        // first builds the lazy view.
        onAttach()
        refresh()
        parent.addChild(view)
    }

    abstract fun onAttach()
    abstract fun onDetach()
    abstract val view: DisplayObject

    open fun onColorsChanged() {}

    fun detach() {
        // onDetach runs even when the item is not attached, so overrides must guard themselves, as
        // WeatherLinkItem does with isAttached.
        onDetach()
        if (!isAttached) return
        isAttached = false
        // If the view has no parent, the case is reported to Diagnostics as an exception instead
        // of being thrown.
        view.parent?.removeChild(view) ?: run {
            Diagnostics.putExtra("this", "" + this)
            Diagnostics.logException(NullPointerException("parent is null"))
        }
    }

    abstract fun refresh()
}
