package rs.lib.mp.pixi

import rs.lib.mp.task.CompositeTask

open class PixiRendererTask (
    protected var renderer: MpPixiRenderer
) : CompositeTask() {
    var loader: SpriteTree? = null

    override fun doDispose() {
        // Disposes the owned SpriteTree before the base disposal, and clears it so it is never
        // disposed twice.
        loader?.dispose()
        loader = null
        super.doDispose()
    }
}
