package rs.lib.mp.pixi;

/**
 * A rectangle: position, size (open accessors, so a frame can follow another object's size) and
 * the trim offsets an atlas region may carry.
 */
public class Rect {
    private float x;
    private float y;
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(int x, int y, int width, int height) {
        this((float) x, (float) y, (float) width, (float) height);
    }

    public float getX() { return x; }
    public void setX(float value) { x = value; }
    public float getY() { return y; }
    public void setY(float value) { y = value; }

    public float getWidth() { return width; }
    public void setWidth(float value) { width = value; }
    public float getHeight() { return height; }
    public void setHeight(float value) { height = value; }

    public float getOffsetX() { return offsetX; }
    /**
     * Offsets are set as ints but kept and returned as floats.
     */
    public void setOffsetX(int value) { offsetX = value; }
    public float getOffsetY() { return offsetY; }
    public void setOffsetY(int value) { offsetY = value; }

    /** Whether the point lies inside, left and top edges included. */
    public boolean contains(float px, float py) {
        // Right and bottom edges are excluded: with x 0 and width 10, 10 is outside and 9.99
        // inside. Size is read through the getters, so a subclass's override counts.
        return px >= x && px < x + getWidth() && py >= y && py < y + getHeight();
    }

    @Override
    public String toString() {
        return "Rect(" + x + ", " + y + ", " + getWidth() + ", " + getHeight() + ")";
    }
}
