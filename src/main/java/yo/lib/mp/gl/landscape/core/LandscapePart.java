package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;

import landscapecontext.ContextDelta;
import landscapecontext.LandscapeContext;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.pixi.Sprite;
import sound.SoundManager;
import rs.lib.mp.task.Task;

/**
 * A node of a landscape's part tree. A part with a path finds its display object by that path in
 * its parent's container (or builds it from the landscape's sprite tree by key), is attached and
 * detached with the landscape, hears context changes and play changes while attached.
 */
public class LandscapePart {
    private final String path;
    private final String id;
    private LandscapePart parent;
    private final ArrayList<LandscapePart> children = new ArrayList<>();
    private Landscape landscape;

    private float distance = Float.NaN;
    private float parallaxDistance = Float.NaN;

    private DisplayObject dob;
    /** True when this part built its dob and so removes it on detach. */
    private boolean dobCreated;
    private DisplayObjectContainer customContainer;
    /** The dob's x before any parallax shift; NaN until the first shift after attach. */
    private float parallaxBaseX = Float.NaN;

    private boolean attached;
    /**
     * True during detach, so add and attachChildren do not attach children that are being taken
     * down.
     */
    private boolean detaching;
    private boolean disposed;

    public LandscapePart() {
        this(null, null);
    }

    public LandscapePart(String path) {
        this(path, null);
    }

    public LandscapePart(String path, String id) {
        this.path = path;
        // The id defaults to the path; both are null for the root part.
        this.id = id != null ? id : path;
    }

    public String getPath() { return path; }

    public String getId() { return id; }

    public LandscapePart getParent() { return parent; }

    public LandscapePart requireParent() {
        if (parent == null) throw new IllegalStateException("parent is null, path=" + path);
        return parent;
    }

    public ArrayList<LandscapePart> getChildren() { return children; }

    public Landscape getLandscape() { return landscape; }

    /**
     * These getters need the landscape, which is null until setLandscape reaches this part.
     */
    public LandscapeContext getContext() { return landscape.getContext(); }

    public LandscapeView getView() { return landscape.getLandscapeView(); }

    public MpPixiRenderer getRenderer() { return landscape.getRenderer(); }

    public float getVectorScale() { return getView().getVectorScale(); }

    public float getDistance() { return distance; }

    public void setDistance(float value) { distance = value; }

    public void setParallaxDistance(float value) { parallaxDistance = value; }

    public boolean isAttached() { return attached; }

    public boolean isDisposed() { return disposed; }

    /** Plays while attached to a playing landscape. */
    public boolean isPlay() { return attached && landscape != null && landscape.isPlay(); }

    public DisplayObject getDob() { return dob; }

    public void setDob(DisplayObject value) { dob = value; }

    public DisplayObjectContainer getCustomContainer() { return customContainer; }

    public boolean getHasCustomContainer() { return customContainer != null; }

    /**
     * The container this part's content and its children's dobs live in: the custom container,
     * else the dob when it is a container, else the parent's container.
     */
    public DisplayObjectContainer getContainer() {
        if (customContainer != null) return customContainer;
        if (dob instanceof DisplayObjectContainer) return (DisplayObjectContainer) dob;
        if (parent != null) return parent.getContainer();
        return landscape.getLandscapeView();
    }

    /** Installs a custom container; the children of an attached part find their dobs in it again. */
    public void setContainer(DisplayObjectContainer value) {
        // On a detached part both calls do nothing, and only the container changes.
        detachChildren();
        customContainer = value;
        attachChildren();
    }

    /** Whether the children can find their dobs; a book without its content keeps them detached. */
    protected boolean isContentReady() {
        return true;
    }

    public SoundManager getSoundManager() { return getContext().getSoundManager(); }

    public void add(LandscapePart child) {
        // A part has one parent; remove it from its old parent before adding it elsewhere.
        if (child.parent != null) throw new IllegalStateException("part already has a parent, path=" + child.path);
        child.parent = this;
        children.add(child);
        if (landscape != null) child.setLandscape(landscape);
        // A child added to an attached part attaches at once, unless content is not ready or the
        // part is detaching.
        if (attached && !detaching && isContentReady()) child.attach();
    }

    public void remove(LandscapePart child) {
        if (child.attached) child.detach();
        children.remove(child);
        child.parent = null;
    }

    void setLandscape(Landscape value) {
        // The same landscape again is a no-op, so doInit runs once per landscape.
        if (landscape == value) return;
        landscape = value;
        doInit();
        // Loops over a copy so hooks that add or remove children do not break the iteration.
        for (LandscapePart child : new ArrayList<>(children)) {
            child.setLandscape(value);
        }
    }

    /** Builds the display object for a sprite tree key; the book holding the tree overrides it. */
    public DisplayObject buildDobForKeyOrNull(String key) {
        if (parent == null) return null;
        return parent.buildDobForKeyOrNull(key);
    }

    /** Collects the preload tasks of this part and its children. */
    void collectPreloadTasks(ArrayList<Task> out) {
        Task task = doCreatePreloadTask();
        if (task != null) out.add(task);
        for (LandscapePart child : children) {
            child.collectPreloadTasks(out);
        }
    }

    public void attach() {
        if (attached) return;
        if (disposed) throw new IllegalStateException("part disposed, path=" + path);
        // Set first, so children added from doAttach attach at once. The order lets doAttach see
        // its own dob and doAfterAttach see attached children.
        attached = true;
        doAttachDob();
        doAttach();
        attachChildren();
        doAfterAttach();
    }

    public void detach() {
        if (!attached) return;
        detaching = true;
        // The reverse of attach: children go first, then this part's hook, and the dob last.
        detachChildren();
        doDetach();
        doDetachDob();
        attached = false;
        detaching = false;
    }

    private void attachChildren() {
        if (!attached || detaching || !isContentReady()) return;
        for (LandscapePart child : new ArrayList<>(children)) {
            child.attach();
        }
    }

    private void detachChildren() {
        for (LandscapePart child : new ArrayList<>(children)) {
            child.detach();
        }
    }

    /** Finds the dob by path in the parent's container, else builds it from the sprite tree. */
    protected void doAttachDob() {
        if (path == null) return;
        // A root part looks in the view itself.
        DisplayObjectContainer container = parent != null ? parent.getContainer() : landscape.getLandscapeView();
        DisplayObject found = findByPath(container, path);
        if (found == null) {
            // Not found by path, so it is built from the sprite tree by the same key. If neither
            // works, dob stays null.
            found = buildDobForKeyOrNull(path);
            if (found != null) {
                found.setName(path);
                container.addChild(found);
                dobCreated = true;
            }
        }
        dob = found;
    }

    /** Drops the dob; one this part built is taken out of the display list. */
    protected void doDetachDob() {
        if (dob != null && dobCreated) {
            if (dob.parent != null) dob.parent.removeChild(dob);
            dob.dispose();
        }
        dobCreated = false;
        dob = null;
        // Reset so the next attach takes the new dob's x as its base.
        parallaxBaseX = Float.NaN;
    }

    private static DisplayObject findByPath(DisplayObjectContainer container, String path) {
        DisplayObject current = container;
        // "a/b" is the child named b of the child named a.
        for (String name : path.split("/")) {
            if (!(current instanceof DisplayObjectContainer)) return null;
            current = ((DisplayObjectContainer) current).getChildByNameOrNull(name);
            if (current == null) return null;
        }
        return current;
    }

    void contextChange(ContextDelta delta) {
        // A detached part and its whole subtree skip context changes.
        if (!attached) return;
        doLandscapeContextChange(delta);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.contextChange(delta);
        }
    }

    void playChange(boolean play) {
        if (!attached) return;
        doPlay(play);
        for (LandscapePart child : new ArrayList<>(children)) {
            child.playChange(play);
        }
    }

    void halfDayTick() {
        // Unlike contextChange and playChange, this reaches every part, attached or not.
        doHalfDayTick();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.halfDayTick();
        }
    }

    /** Shifts the dob for the view's scroll when a parallax distance is set. */
    void applyParallax(float scrollX, float focalLength) {
        if (attached && dob != null && !Float.isNaN(parallaxDistance)) {
            // The base x is read once, at the first shift after attach.
            if (Float.isNaN(parallaxBaseX)) parallaxBaseX = dob.getX();
            // A nearer part moves more than the view's scroll, a farther one less.
            float factor = focalLength / parallaxDistance;
            dob.setX(parallaxBaseX - scrollX * (factor - 1f));
        }
        // Children are reached even when this part has no parallax or no dob.
        for (LandscapePart child : children) {
            child.applyParallax(scrollX, focalLength);
        }
    }

    /** Sets the colour transform of dob to the light at this distance for the material. */
    public void setDistanceColorTransform(DisplayObject dob, float distance) {
        setDistanceColorTransform(dob, distance, "ground");
    }

    public void setDistanceColorTransform(DisplayObject dob, float distance, String material) {
        float[] ct = dob.requestColorTransform();
        getContext().applyDistanceColorTransform(ct, distance, material);
        dob.applyColorTransform();
    }

    /** Lights a sprite by vertex: its top by the light at distance far, its bottom at near. */
    public void setDistanceVertexColors(Sprite sprite, float far, float near, String material) {
        float[] light = new float[8];
        getContext().applyDistanceColorTransform(light, far, material);
        sprite.setVertexColor(0, light);
        sprite.setVertexColor(1, light);
        getContext().applyDistanceColorTransform(light, near, material);
        sprite.setVertexColor(2, light);
        sprite.setVertexColor(3, light);
    }

    public void dispose() {
        // A second dispose does nothing. attach after dispose throws.
        if (disposed) return;
        // Detaches first so doDetach runs before doDispose. Children are disposed before this
        // part's own doDispose.
        if (attached) detach();
        // Iterates a copy because each child removes itself from children.
        for (LandscapePart child : new ArrayList<>(children)) {
            child.dispose();
        }
        doDispose();
        if (parent != null) parent.children.remove(this);
        parent = null;
        disposed = true;
    }

    protected void doInit() {
    }

    protected Task doCreatePreloadTask() {
        return null;
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doDetach() {
    }

    protected void doLandscapeContextChange(ContextDelta delta) {
    }

    protected void doPlay(boolean play) {
    }

    protected void doHalfDayTick() {
    }

    protected boolean doSpecialEvent(String type) {
        return false;
    }

    protected void doDispose() {
    }
}
