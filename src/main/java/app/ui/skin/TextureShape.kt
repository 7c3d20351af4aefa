package app.ui.skin

import rs.lib.mp.pixi.TextureRegion

/**
 * A texture stretched along one axis ("horizontal" or "vertical"): the start and end caps keep
 * their length and the part between them stretches.
 */
class TextureShape(
    val region: TextureRegion,
    val startCap: Float,
    val endCap: Float,
    val orientation: String = "horizontal",
)
