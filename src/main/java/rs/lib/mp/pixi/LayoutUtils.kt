package rs.lib.mp.pixi

import layout.LayoutContainer
import rs.lib.mp.gl.display.GlContainer
import rs.lib.mp.gl.display.GlShape
import rs.lib.mp.gl.display.GlSprite

/**
 * Helpers that work on any display object. Size is not a DisplayObject member: the sized kinds
 * (sprites, containers with a size, shapes, Resizable objects) each hold their own, read here.
 */
object LayoutUtils {
    /**
     * The first matching type wins; any other object counts as size 0.
     */
    fun getWidth(dob: DisplayObject): Float = when (dob) {
        is Sprite -> dob.width
        is GlContainer -> dob.width
        is Resizable -> dob.width
        is GlSprite -> dob.width
        is GlShape -> dob.width
        is ColorQuad -> dob.width
        is FilledRect -> dob.width
        is GraphicsShape -> dob.width
        else -> 0f
    }

    fun getHeight(dob: DisplayObject): Float = when (dob) {
        is Sprite -> dob.height
        is GlContainer -> dob.height
        is Resizable -> dob.height
        is GlSprite -> dob.height
        is GlShape -> dob.height
        is ColorQuad -> dob.height
        is FilledRect -> dob.height
        is GraphicsShape -> dob.height
        else -> 0f
    }

    /** Makes child a child of parent when add is true, and removes it when false. */
    fun addOrRemoveChild(parent: DisplayObjectContainer, child: DisplayObject, add: Boolean) {
        if (add) {
            // Already a child: not re-added, so its place in the list is kept.
            if (child.parent !== parent) parent.addChild(child)
        } else if (child.parent === parent) {
            parent.removeChild(child)
        }
    }

    /** Adds child; with ignoreLayout a layout container leaves it where it is put. */
    fun addChild(parent: DisplayObjectContainer, child: DisplayObject, ignoreLayout: Boolean) {
        parent.addChild(child)
        if (ignoreLayout && parent is LayoutContainer) parent.ignoreInLayout(child)
    }

    /** Shares ct as the object's colour transform. */
    fun setColorTransform(dob: DisplayObject, ct: FloatArray) {
        // The array itself is stored, so later edits to ct reach this object and any other holding
        // the same array.
        dob.colorTransform = ct
        dob.applyColorTransform()
    }

    /** Copies the colour matrix into the object's own colour transform. */
    fun applyColorMatrix(dob: DisplayObject, matrix: FloatArray) {
        val ct = dob.requestColorTransform()
        // Copies as many floats as the colour transform holds; matrix must be at least that long.
        System.arraycopy(matrix, 0, ct, 0, ct.size)
        dob.applyColorTransform()
    }
}
