package landscape

import resource.PathLocator
import resource.ResourceLocator

/**
 * The landscape atlas files of a texture level: the image "landscape/atlas/atlas_<level>.png" and
 * its region table "landscape/atlas/atlas_<level>.bin".
 */
object AtlasPaths {
    /**
     * Level 2 gives landscape/atlas/atlas_2.png; the .bin of the same level holds its regions.
     */
    fun getImagePath(level: Int): ResourceLocator = PathLocator("$DIR/atlas_$level.png")

    fun getDataPath(level: Int): ResourceLocator = PathLocator("$DIR/atlas_$level.bin")

    private const val DIR = "landscape/atlas"
}
