package layout

import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.pixi.DisplayObject

/**
 * A container whose layout (if any) places its children when it validates; it then takes the
 * size of the laid-out content. Children added with ignoreInLayout stay where they are put.
 */
open class LayoutContainer(val layout: Layout? = null) : GlContainer() {
    private val ignored = HashSet<DisplayObject>()

    /** Leaves child out of the layout. */
    fun ignoreInLayout(child: DisplayObject) {
        ignored.add(child)
    }

    /** Lays the container out now if anything changed. */
    fun apply() {
        validate()
    }

    override fun addChild(child: DisplayObject) {
        super.addChild(child)
        // Invalidating makes the next validate lay the new child out.
        invalidate()
    }

    override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        invalidate()
    }

    override fun removeChild(child: DisplayObject) {
        // Dropping the child here means it is laid out again if added back.
        ignored.remove(child)
        super.removeChild(child)
        invalidate()
    }

    override fun doLayout() {
        // Without a layout the container keeps its size.
        val layout = layout ?: return
        // Hidden and ignored children are neither placed nor counted in the size.
        val size = layout.layout(this, children.filter { it !in ignored && it.isVisible })
        setSize(size[0], size[1], false)
    }
}
