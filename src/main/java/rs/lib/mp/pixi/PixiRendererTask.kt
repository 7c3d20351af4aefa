/*
 * A composite task that holds an optional SpriteTree and disposes it before the base task's own
 * disposal runs.
 */
package rs.lib.mp.pixi

import rs.lib.mp.task.CompositeTask

open class PixiRendererTask (
    protected var renderer: MpPixiRenderer
) : CompositeTask() {
    var spriteTree: SpriteTree? = null

    override fun doDispose() {
        spriteTree?.dispose()
        spriteTree = null
        super.doDispose()
    }
}
