package app.ui.skin

import rs.lib.mp.pixi.Rect
import rs.lib.mp.pixi.TextureRegion

/**
 * A texture cut into nine parts by the insets (left, top, right and bottom, held in the Rect's x,
 * y, width and height): the corners keep their size and the edges and centre stretch.
 */
class NineSliceShape(val region: TextureRegion, val insets: Rect)
