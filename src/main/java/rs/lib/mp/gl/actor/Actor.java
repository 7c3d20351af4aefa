package rs.lib.mp.gl.actor;

import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.script.Script;

/**
 * A moving thing on the stage: it holds its content display object, a position in world
 * coordinates (placed as its x and y), a velocity (vx, vy) and depth (worldZ, zScale). Its art
 * faces left; while it moves right (vx > 0) the content is mirrored, and onFlipX tells of each
 * change. tick(delta) applies that and advances the script given by runScript.
 */
public class Actor extends DisplayObjectContainer {
    public final DisplayObject content;
    public float vx;
    public float vy;
    /** Scale of the actor's depth; 1 at the reference depth. */
    public float zScale = 1f;
    public final EventDispatcher<EventBase> onFlipX = new EventDispatcher<>();

    private float worldX;
    private float worldY;
    private float worldZ;
    private float width;
    private boolean flipX;
    private Script script;

    /**
     * The content becomes a child as soon as the actor is made.
     */
    public Actor(DisplayObject content) {
        this.content = content;
        addChild(content);
    }

    public float getWorldX() { return worldX; }
    public void setWorldX(float value) {
        worldX = value;
        updatePosition();
    }

    public float getWorldY() { return worldY; }
    public void setWorldY(float value) {
        worldY = value;
        updatePosition();
    }

    public float getWorldZ() { return worldZ; }
    public void setWorldZ(float value) {
        worldZ = value;
        updatePosition();
    }

    /** Places the actor on its parent from its world position. */
    protected void updatePosition() {
        // World x and y map one to one to the position; worldZ is stored but does not move the
        // actor here.
        setX(worldX);
        setY(worldY);
    }

    public float getWidth() { return width; }
    /**
     * width is only stored; it does not resize the content.
     */
    public void setWidth(float value) { width = value; }

    public boolean isFlipX() { return flipX; }

    /** Runs script on this actor's ticks, cancelling the one before. */
    public void runScript(Script value) {
        // The old script is cancelled first, so only the latest script is ticked.
        if (script != null) script.cancel();
        script = value;
        value.setPlay(true);
        value.start();
    }

    /** Updates the facing from vx, then advances the script by delta ms. */
    public void tick(long delta) {
        // A vx of 0 keeps the last facing, so a stopped actor does not turn back.
        if (vx != 0f) {
            boolean flip = vx > 0f;
            // onFlipX fires only when the facing changes, not on every tick.
            if (flip != flipX) {
                flipX = flip;
                // abs keeps the content's own scale size and changes only the sign, so repeated
                // flips never compound.
                content.setScaleX(flip ? -Math.abs(content.getScaleX()) : Math.abs(content.getScaleX()));
                onFlipX.dispatch(new EventBase("flipX"));
            }
        }
        // The facing is updated before the script ticks, so a vx change the script makes shows on
        // the next tick.
        if (script != null) script.tick(delta);
    }

    @Override
    protected void doDispose() {
        // After disposal tick finds no script and advances nothing.
        if (script != null) script.cancel();
        script = null;
    }
}
