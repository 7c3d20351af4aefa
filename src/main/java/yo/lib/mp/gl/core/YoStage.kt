package yo.lib.mp.gl.core

/**
 * The app's stage: one type with the WeatherStage the renderer creates.
 */
typealias YoStage = landscape.WeatherStage
