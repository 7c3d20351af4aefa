/*
 * A display container that adds its bolt texture region as a child when constructed.
 */
package lightning

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.NamedTextureRegion

class LighteningBolt(val body: NamedTextureRegion) : DisplayObjectContainer() {

    init {
        addChild(body)
    }
}
