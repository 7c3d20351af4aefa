package skymodel

import landscapecontext.ContextDelta

/**
 * A change of the sky: [all] when everything is new (e.g. the sky was just shown), else the
 * context change behind it in [modelDelta].
 */
class SkyModelDelta(@JvmField val all: Boolean, @JvmField val modelDelta: ContextDelta?)
