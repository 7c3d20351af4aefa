package skymodel

import landscapecontext.ContextDelta

/**
 * What changed in the sky model: [all] means everything; otherwise [modelDelta] holds the
 * landscape context change behind it, if any.
 */
class SkyModelDelta(var all: Boolean = false, var modelDelta: ContextDelta? = null)
