package cloudsheet

import app.clouds.CloudSheet
import app.clouds.CloudSheetBase
import rs.lib.mp.pixi.PixiTexture

/**
 * Makes the overcast cloud sheet drawn from a texture.
 */
object CloudSheetFactory {
    /**
     * Callers get only the CloudSheetBase type.
     */
    fun create(texture: PixiTexture): CloudSheetBase = CloudSheet(texture)
}
