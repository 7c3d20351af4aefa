package sky;

import java.util.ArrayList;

import landscapecontext.ContextDelta;
import landscapecontext.LandscapeContext;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.GlContainer;
import rs.lib.mp.pixi.DisplayObject;
import skymodel.SkyModel;
import skymodel.SkyModelDelta;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The sky of a landscape: a sized container of sky parts, each sized to it, that share its model,
 * light and wind.
 * While on stage it passes each context change to its parts as a SkyModelDelta event, and it
 * tells them when it plays.
 */
public class Sky extends GlContainer {
    private final LandscapeContext context;
    private final SkyModel skyModel;
    private final AmbientLight ambientLight;
    private final LightTemperature lightTemperature;
    /** Carries an Event whose data is a SkyModelDelta. */
    final EventDispatcher<Event> onSkyDelta = new EventDispatcher<>();
    final ArrayList<SkyPart> parts = new ArrayList<>();
    private boolean play;

    private final EventListener<DeltaEvent> contextListener = e -> {
        // Every context change goes out as a partial delta (all false) that carries the change.
        onSkyDelta.dispatch(new Event("skyDelta", new SkyModelDelta(false, (ContextDelta) e.delta)));
    };

    public Sky(LandscapeContext context) {
        this.context = context;
        skyModel = new SkyModel(context);
        ambientLight = new AmbientLight(context);
        lightTemperature = new LightTemperature(context);
        setName("sky");
    }

    public MomentModel getModel() { return context.getModel(); }

    public SkyModel getSkyModel() { return skyModel; }

    public AmbientLight getAmbientLight() { return ambientLight; }

    public LightTemperature getLightTemperature() { return lightTemperature; }

    /** Wind speed in m/s; NaN when the landscape has no wind. */
    public float windSpeed() {
        // NaN, not 0, so callers can tell no wind from calm; test with isNaN, as NaN equals
        // nothing.
        return context.getWindModel() == null ? Float.NaN : context.getWindModel().getSpeed();
    }

    public boolean isPlay() { return play; }

    public void setPlay(boolean value) {
        // The same value again: parts are not told twice.
        if (play == value) return;
        play = value;
        // Iterates a copy, so a part that joins or leaves parts during the update cannot break the
        // loop.
        for (SkyPart part : new ArrayList<>(parts)) {
            part.updateContentPlay();
        }
    }

    /** Sizes the sky's parts to the sky. */
    @Override
    protected void doLayout() {
        for (DisplayObject child : getChildren()) {
            // Only GlContainer children are sized; other display objects keep their own size.
            if (child instanceof GlContainer) ((GlContainer) child).setSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Heard only while on stage; doStageRemoved takes it off, so a sky off stage passes on no
        // deltas.
        context.contextChangeEvent.add(contextListener);
    }

    @Override
    protected void doStageRemoved() {
        context.contextChangeEvent.remove(contextListener);
        super.doStageRemoved();
    }
}
