package sky;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.GlContainer;
import skymodel.SkyModel;

/**
 * A sized part of a sky. Its content is visible while it is on stage and visible: it then hears
 * the sky's deltas (onSkyDelta) and plays with the sky (doContentPlay). invalidate() asks for
 * doValidate, which lays the part out by default.
 */
public class SkyPart extends GlContainer {
    private final Sky sky;
    private boolean contentVisible;
    private boolean contentPlay;

    private final EventListener<Event> skyDeltaListener = this::onSkyDelta;

    public SkyPart(Sky sky) {
        this.sky = sky;
    }

    public Sky getSky() { return sky; }

    /** The sky this part draws in, the holder of its model. */
    public Sky getSkyHost() { return sky; }

    public SkyModel getSkyModel() { return sky.getSkyModel(); }

    public boolean isContentVisible() { return contentVisible; }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        updateContentVisible();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Joins the sky's parts before its content state is worked out, so later setPlay calls
        // reach it.
        sky.parts.add(this);
        updateContentVisible();
    }

    @Override
    protected void doStageRemoved() {
        // Leaves parts and drops the delta listener before super, so the sky stops calling a part
        // that is off stage.
        sky.parts.remove(this);
        setContentVisible(false);
        super.doStageRemoved();
    }

    private void updateContentVisible() {
        // On stage but hidden, or visible but off stage, both count as not visible.
        setContentVisible(isOnStage() && isVisible());
    }

    private void setContentVisible(boolean value) {
        // No change: the listener and the hooks are not called twice.
        if (contentVisible == value) return;
        contentVisible = value;
        if (value) {
            sky.onSkyDelta.add(skyDeltaListener);
        } else {
            sky.onSkyDelta.remove(skyDeltaListener);
        }
        // doContentVisible always runs before the play update, whether content shows or hides.
        doContentVisible(value);
        updateContentPlay();
    }

    void updateContentPlay() {
        // Plays only while the content is visible and the sky plays.
        boolean value = contentVisible && sky.isPlay();
        if (contentPlay == value) return;
        contentPlay = value;
        doContentPlay(value);
    }

    /** A sky change; the event's data is a SkyModelDelta. */
    protected void onSkyDelta(Event e) {
    }

    protected void doContentVisible(boolean visible) {
    }

    protected void doContentPlay(boolean play) {
    }
}
