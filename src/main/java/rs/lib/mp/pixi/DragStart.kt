package rs.lib.mp.pixi

/**
 * The stage point where a press began; later moves measure their drag from it.
 */
class DragStart(x: Float, y: Float) : Point(x, y)
