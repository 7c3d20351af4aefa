package sky

/**
 * A layer of a sky, e.g. the cloud sheet or the gradient.
 */
open class SkyLayer(sky: Sky) : SkyPart(sky)
