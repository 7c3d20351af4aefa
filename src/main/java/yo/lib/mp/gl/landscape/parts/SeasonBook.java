package yo.lib.mp.gl.landscape.parts;

import landscapecontext.ContextDelta;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.mp.gl.landscape.core.LandscapePart;

/**
 * A part that shows one look of its content per season. Its dob is a layer of its own, named by
 * its path, and its children find their dobs only once the season's content is in place.
 */
public abstract class SeasonBook extends LandscapePart {
    private String seasonId;
    private String assetRoot;
    private DisplayObjectContainer layer;

    public SeasonBook(String path) {
        super(path);
    }

    /** The season shown; null until one is set or loaded. */
    public String getSeasonId() { return seasonId; }

    public void setSeasonId(String value) { seasonId = value; }

    /** The asset folder of the season files; null means the landscape's. */
    public String getAssetRoot() { return assetRoot; }

    public void setAssetRoot(String value) { assetRoot = value; }

    /** The season to show: the season of the context. */
    public String resolveSeasonId() {
        return getContext().getSeasonState().getSeasonId();
    }

    /** Shows the resolved season, loading it when needed. */
    public abstract void refreshSeason();

    /**
     * Content counts as ready once a custom container is in place, not when a season id is set.
     */
    @Override
    protected boolean isContentReady() {
        return getHasCustomContainer();
    }

    @Override
    protected void doAttachDob() {
        DisplayObjectContainer parentContainer = requireParent().getContainer();
        // The layer is made once and kept across detach and attach, so its children survive a
        // re-attach.
        if (layer == null) {
            layer = new DisplayObjectContainer();
            layer.setName(getPath());
        }
        parentContainer.addChild(layer);
        // The layer is set as the dob only after it is in the parent.
        setDob(layer);
    }

    @Override
    protected void doDetachDob() {
        DisplayObject dob = getDob();
        // Detach only unhooks the layer. It is disposed in doDispose alone.
        if (dob != null && dob.parent != null) dob.parent.removeChild(dob);
        setDob(null);
    }

    @Override
    protected void doLandscapeContextChange(ContextDelta delta) {
        // Changes that touch neither the season nor everything leave the shown season as it is.
        if (delta.getAll() || delta.getSeason()) refreshSeason();
    }

    @Override
    protected void doDispose() {
        if (layer != null) layer.dispose();
        // Cleared, so an attach after dispose builds a new layer.
        layer = null;
    }
}
