package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.Point

/**
 * What a landscape declares about itself: per screen orientation, the point the view is centred
 * on.
 */
class LandscapeManifest(private val orientations: Map<Int, OrientationInfo> = emptyMap()) {
    /**
     * Null for an orientation the landscape does not declare; the default map declares none.
     */
    fun getOrientationInfo(orientation: Int): OrientationInfo? = orientations[orientation]
}

/**
 * Orientation settings of a landscape; pivot is in landscape pixels, null when not declared.
 */
class OrientationInfo(val pivot: Point?)
