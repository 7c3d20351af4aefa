package icons

/**
 * The stage's weather icon set; it lives as long as its stage.
 */
class IconModel {
    var isDisposed = false
        private set

    fun dispose() {
        // Only sets the flag; nothing is released here.
        isDisposed = true
    }
}
