package animation;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.PixiStage;
import ticker.Ticker;

/**
 * Moves a display object's x or y from where it is when played to the target, on the frame
 * clock of the object's stage; eased ones slow down towards the end.
 */
public class Tween extends Animation {
    private final DisplayObject dob;
    private final boolean vertical;
    private final boolean easeOut;
    private float from;
    private float target;

    public Tween(DisplayObject dob, boolean vertical, boolean easeOut) {
        this.dob = dob;
        this.vertical = vertical;
        this.easeOut = easeOut;
    }

    public float getTarget() { return target; }
    public void setTarget(float value) { target = value; }

    @Override
    protected Ticker findClock() {
        PixiStage stage = dob.getStage();
        // With no stage there is no clock, and play jumps straight to the target.
        return stage == null ? null : stage.getRenderer().frameClock;
    }

    @Override
    protected void doStart() {
        // The start is read on each play, so a replay runs from wherever the object is then.
        from = vertical ? dob.getY() : dob.getX();
    }

    @Override
    protected void doUpdate(float progress) {
        // Quadratic ease-out: progress 0.5 gives 1 - 0.25 = 0.75 of the way.
        float p = easeOut ? 1f - (1f - progress) * (1f - progress) : progress;
        float value = from + (target - from) * p;
        if (vertical) dob.setY(value);
        else dob.setX(value);
    }
}
