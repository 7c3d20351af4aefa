package rs.lib.mp.pixi;

import rs.lib.mp.event.EventDispatcher;

/**
 * A node of the scene graph: position, scale, rotation about a pivot, alpha, visibility, an
 * optional colour transform and hit rect. The world transform is the row-major 2x3 affine
 * [a, b, tx, c, d, ty] composed from the parents down; updateTransform() recomputes it.
 * Size and validate/invalidate are not members here (subclasses declare their own under those
 * names): sized kinds hold them (Sprite, GlContainer, Resizable ...), LayoutUtils reads any.
 */
public class DisplayObject {
    private String name;
    /** The container holding this object, or null. */
    public DisplayObjectContainer parent;
    private PixiStage stage;
    private Object data;

    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float pivotX;
    private float pivotY;
    private float alpha = 1f;
    private boolean visible = true;

    private boolean interactive;
    private boolean hit;
    private Rect hitRect;
    private boolean updateEnabled;
    private boolean disposed;

    /** Colour transform: multipliers r, g, b, a then offsets r, g, b, a; null when untinted. */
    private float[] colorTransform;

    /**
     * Identity [1, 0, 0, 0, 1, 0] until the first updateTransform.
     */
    private final float[] worldTransform = new float[]{1f, 0f, 0f, 0f, 1f, 0f};
    private float worldAlpha = 1f;
    /**
     * Identity: multipliers 1, offsets 0.
     */
    private final float[] worldColorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};

    /** Receives the touch events the stage input dispatcher sends to this object. */
    public final EventDispatcher<RsEvent> onMotion = new EventDispatcher<>();

    public String getName() { return name; }
    public void setName(String value) { name = value; }

    public Object getData() { return data; }
    public void setData(Object value) { data = value; }

    public float getX() { return x; }
    public void setX(float value) { x = value; }
    public float getY() { return y; }
    public void setY(float value) { y = value; }

    public float getScaleX() { return scaleX; }
    public void setScaleX(float value) { scaleX = value; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float value) { scaleY = value; }

    /** The horizontal scale; setScale sets both axes. */
    public float getScale() { return scaleX; }
    public void setScale(float value) {
        scaleX = value;
        scaleY = value;
    }

    /** Radians, clockwise on screen. */
    public float getRotation() { return rotation; }
    public void setRotation(float value) { rotation = value; }

    public float getPivotX() { return pivotX; }
    public void setPivotX(float value) { pivotX = value; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float value) { pivotY = value; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float value) { alpha = value; }

    public boolean isVisible() { return visible; }
    public boolean getVisible() { return visible; }
    public void setVisible(boolean value) { visible = value; }

    public PixiStage getStage() { return stage; }
    protected void setStage(PixiStage value) { stage = value; }

    public PixiStage requireStage() {
        // The name in the message tells which object has no stage.
        if (stage == null) throw new IllegalStateException("stage is null, name=" + name);
        return stage;
    }

    public DisplayObjectContainer requireParent() {
        if (parent == null) throw new IllegalStateException("parent is null, name=" + name);
        return parent;
    }

    public boolean isOnStage() { return stage != null; }

    /**
     * Sets the stage of this object (and, in containers, of its children). Joining a stage calls
     * doStageAdded, leaving it doStageRemoved; setting the same stage again does nothing.
     */
    public void setStageRoot(PixiStage value) {
        if (stage == value) return;
        // doStageRemoved runs while the old stage is still set, so it can still reach it.
        if (stage != null) doStageRemoved();
        stage = value;
        // doStageAdded runs after the new stage is set.
        if (value != null) doStageAdded();
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    // Interactivity and hit testing

    public boolean isInteractive() { return interactive; }
    public void setInteractive(boolean value) { interactive = value; }

    /** Whether the last touch dispatched to this object was over it. */
    public boolean isHit() { return hit; }
    public void setHit(boolean value) { hit = value; }

    public Rect getHitRect() { return hitRect; }
    public void setHitRect(Rect value) { hitRect = value; }

    /** Whether hit tests consider this object at all. */
    public boolean wantHitTest() {
        // Always true here; subclasses can override it.
        return true;
    }

    /** Tests a point in local coordinates; the hit rect when there is one. */
    public boolean hitTest(float localX, float localY) {
        Rect r = hitRect;
        // Without a hit rect nothing is hit.
        if (r == null) return false;
        return r.contains(localX, localY);
    }

    /** Called with each touch event dispatched to this object; passes it to onMotion. */
    public void motion(RsEvent e) {
        onMotion.dispatch(e);
    }

    // Transform

    public boolean isUpdateEnabled() { return updateEnabled; }
    public void setUpdateEnabled(boolean value) { updateEnabled = value; }

    public float[] getWorldTransform() { return worldTransform; }

    public float getWorldAlpha() { return worldAlpha; }

    /** The colour transform composed from the parents' and this object's own. */
    public float[] getWorldColorTransform() { return worldColorTransform; }

    /** Runs the update hook when enabled, then composes the world transform from the parent's. */
    public void updateTransform() {
        // The hook runs first, so position, scale or rotation it changes count in this transform.
        if (updateEnabled) doUpdateTransform();
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        // Rotation times scale: scaleX scales the first column, scaleY the second; with rotation 0
        // this is a = scaleX, d = scaleY, b = c = 0.
        float a = cos * scaleX;
        float b = -sin * scaleY;
        float c = sin * scaleX;
        float d = cos * scaleY;
        // Shifts so the pivot lands on (x, y): pivot (10, 0), scale 2, no rotation and x 50 give
        // tx = 30.
        float tx = x - (a * pivotX + b * pivotY);
        float ty = y - (c * pivotX + d * pivotY);
        float[] w = worldTransform;
        DisplayObjectContainer p = parent;
        // The stage and any object without a parent take their local transform as the world
        // transform.
        if (p == null || this == stage) {
            w[0] = a; w[1] = b; w[2] = tx;
            w[3] = c; w[4] = d; w[5] = ty;
            worldAlpha = alpha;
            composeColorTransform(null);
            return;
        }
        float[] m = p.getWorldTransform();
        // Parent times own, both read as 3x3 with a bottom row of 0 0 1.
        w[0] = m[0] * a + m[1] * c;
        w[1] = m[0] * b + m[1] * d;
        w[2] = m[0] * tx + m[1] * ty + m[2];
        w[3] = m[3] * a + m[4] * c;
        w[4] = m[3] * b + m[4] * d;
        w[5] = m[3] * tx + m[4] * ty + m[5];
        // Alpha multiplies down the tree: 0.5 in the parent and 0.5 here give 0.25.
        worldAlpha = p.getWorldAlpha() * alpha;
        composeColorTransform(p.getWorldColorTransform());
    }

    /** c * own multiplier + own offset, then the same with the parent's world transform. */
    private void composeColorTransform(float[] parentWorld) {
        float[] own = colorTransform;
        float[] out = worldColorTransform;
        for (int i = 0; i < 4; i++) {
            float m = own == null ? 1f : own[i];
            float o = own == null ? 0f : own[i + 4];
            if (parentWorld != null) {
                // The own offset is scaled by the parent multiplier and the parent offset added:
                // parent multiplier 0.5 and offset 0.2 with own offset 0.4 give 0.4.
                out[i] = m * parentWorld[i];
                out[i + 4] = o * parentWorld[i] + parentWorld[i + 4];
            } else {
                out[i] = m;
                out[i + 4] = o;
            }
        }
    }

    /** Per-frame hook, called from updateTransform while update is enabled. */
    protected void doUpdateTransform() {
    }

    /** True when this object and all its ancestors are visible. */
    public boolean isWorldVisible() {
        DisplayObject dob = this;
        while (dob != null) {
            // One hidden ancestor hides the whole branch.
            if (!dob.visible) return false;
            dob = dob.parent;
        }
        return true;
    }

    /** Maps a local point to stage coordinates; out may be p. Returns out. */
    public <T extends Point> T localToGlobal(Point p, T out) {
        float[] m = worldTransform;
        // p is read before out is written, so out may be the same point as p.
        float px = p.x;
        float py = p.y;
        out.x = m[0] * px + m[1] * py + m[2];
        out.y = m[3] * px + m[4] * py + m[5];
        return out;
    }

    /** Maps a stage point to local coordinates; out may be p. Returns out. */
    public <T extends Point> T globalToLocal(Point p, T out) {
        float[] m = worldTransform;
        // Determinant of the 2x2 part; with a zero scale it is 0 and the divisions give infinity
        // or NaN.
        float det = m[0] * m[4] - m[1] * m[3];
        // Undoes the translation first, then applies the inverse of the 2x2 part.
        float dx = p.x - m[2];
        float dy = p.y - m[5];
        out.x = (m[4] * dx - m[1] * dy) / det;
        out.y = (m[0] * dy - m[3] * dx) / det;
        return out;
    }

    /** Maps a stage point to local coordinates in place. */
    public <T extends Point> T globalToLocal(T p) {
        return globalToLocal(p, p);
    }

    // Colour transform

    public float[] getColorTransform() { return colorTransform; }
    public void setColorTransform(float[] value) { colorTransform = value; }

    /** The colour transform, created as identity when there is none yet. */
    public float[] requestColorTransform() {
        if (colorTransform == null) {
            // Created as identity, so it changes no colour until edited.
            colorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
        }
        return colorTransform;
    }

    /** Marks an edited colour transform as changed; the next render uses it. */
    public void applyColorTransform() {
        invalidateColorTransform();
    }

    protected void invalidateColorTransform() {
    }

    // Rendering

    /** Draws this object; plain objects draw nothing. */
    public void render(MpPixiRenderer renderer) {
    }

    // Dispose

    public boolean isDisposed() { return disposed; }

    /** Releases this object while it is still on its stage, then removes it from its parent; a second call does nothing. */
    public void dispose() {
        if (disposed) return;
        // doDispose runs before removal, while parent and stage are still set.
        doDispose();
        if (parent != null) parent.removeChild(this);
        disposed = true;
    }

    protected void doDispose() {
    }
}
