package app.ui.skin

/** One crumb of a breadcrumb trail; title is its text, null for none. */
class CrumbControl : Control() {
    /**
     * Setting the title invalidates, so the next layout shows it.
     */
    var title: String? = null
        set(value) {
            field = value
            invalidate()
        }
}
