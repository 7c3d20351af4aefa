package yo.lib.mp.model.options

/**
 * The user's general options.
 */
object GeneralOptions {
    /**
     * Set once the inspector tutorial was completed, so it is not shown again.
     */
    @JvmStatic
    var tutorialInspectorComplete = false
}
