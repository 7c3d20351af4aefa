package skyobjects

import sky.Sky
import sky.SkyPart

/**
 * A thing in the sky (a cloud layer, the overcast), drawn by a sky part.
 */
open class SkyObject(sky: Sky) : SkyPart(sky)
