package rs.lib.mp.gl.display;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.thread.ThreadController;

/**
 * A container with a size and deferred validation: invalidate() marks it stale and the next
 * frame's transform update (or an explicit validate()) runs doValidate, which by default lays
 * the container out with doLayout.
 */
public class GlContainer extends DisplayObjectContainer {
    private float width;
    private float height;
    private boolean valid = true;
    private boolean clipToBounds;

    public float getWidth() { return width; }
    public void setWidth(float value) { setSize(value, height); }
    public float getHeight() { return height; }
    public void setHeight(float value) { setSize(width, value); }

    public void setSize(float width, float height) {
        setSize(width, height, true);
    }

    /** Sets the size; with invalidate false the layout is not run again for it. */
    public void setSize(float width, float height, boolean invalidate) {
        // An unchanged size returns early, with no stale mark and no render request.
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
        // With invalidate false the size still changes, but no layout or render is requested.
        if (invalidate) invalidate();
    }

    /** Places the container at x, y and sizes it. */
    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setSize(width, height);
    }

    /** Whether drawing is clipped to 0..width, 0..height. */
    public boolean isClipToBounds() { return clipToBounds; }
    public void setClipToBounds(boolean value) { clipToBounds = value; }

    /** The thread controller of the renderer this container's stage belongs to. */
    public ThreadController getThreadController() {
        return requireStage().getRenderer().getThreadController();
    }

    public boolean isValid() { return valid; }

    /** Marks the container stale; it validates before the next frame is drawn. */
    public void invalidate() {
        // An already stale container has its render requested, so repeated invalidations add
        // nothing.
        if (!valid) return;
        valid = false;
        // Off stage only the flag changes; layout waits for the next validate or updateTransform.
        if (getStage() != null) getStage().getRenderer().requestRender();
    }

    /** Runs doValidate now if the container is stale. */
    public void validate() {
        if (valid) return;
        // valid is set before doValidate, so an invalidate() during layout marks the container
        // stale again and it lays out once more, rather than losing that call.
        valid = true;
        doValidate();
    }

    /** Lays the container out now, stale or not. */
    public void applyLayout() {
        // This forces a layout even when the container is valid.
        valid = false;
        validate();
    }

    protected void doValidate() {
        doLayout();
    }

    protected void doLayout() {
    }

    @Override
    public void updateTransform() {
        // Layout runs before super.updateTransform, so positions it sets are used in this same
        // update.
        validate();
        super.updateTransform();
    }

    @Override
    public boolean hitTest(float localX, float localY) {
        // A hit rect, when set, takes precedence over the size.
        if (getHitRect() != null) return super.hitTest(localX, localY);
        // Bounds are half-open: x equal to width misses, and a zero width or height never hits.
        return localX >= 0 && localY >= 0 && localX < width && localY < height;
    }
}
