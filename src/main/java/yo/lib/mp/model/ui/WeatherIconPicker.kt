package yo.lib.mp.model.ui

/**
 * Picks weather icons for the stage; it lives as long as its stage.
 */
class WeatherIconPicker {
    var isDisposed = false
        private set

    fun dispose() {
        // Only sets the flag, so a second call changes nothing.
        isDisposed = true
    }
}
