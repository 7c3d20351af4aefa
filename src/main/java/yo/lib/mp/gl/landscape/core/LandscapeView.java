package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.DisplayObjectContainer;
import sky.SunPart;

/**
 * The display of a landscape and the root of its parts. Its size is set in world units of
 * {@link #UNIT} vector pixels, and vector pixels become view pixels by the vector scale (the
 * zoom). The view is fitted to the height of the area the host shows it in and scrolled
 * horizontally by the scroll ratio.
 */
public class LandscapeView extends DisplayObjectContainer {
    /** Vector pixels per world unit: a 30 x 18 unit view is 960 x 576 vector pixels. */
    public static final float UNIT = 32f;

    private final Landscape landscape;
    /** The root of the part tree; its container is this view. */
    public final LandscapePart parts = new LandscapePart();
    private final TimeSwipeController timeSwipe;

    private float worldWidth;
    private float worldHeight;
    private float zoom = 1f;
    private float focalLength = 1f;
    private SunPart sunPart;
    private float scrollRatio;
    private float viewportWidth = Float.NaN;
    private float viewportHeight = Float.NaN;

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
        setName("landscapeView");
        // The root part's container is this view, so top-level part paths are looked up in it.
        parts.setContainer(this);
        timeSwipe = new TimeSwipeController(this);
    }

    public Landscape getLandscape() { return landscape; }

    public void setSize(float width, float height) {
        worldWidth = width;
        worldHeight = height;
        // Changing the size or the zoom refits and rescrolls at once.
        applyScroll();
    }

    public void setZoom(float value) {
        zoom = value;
        applyScroll();
    }

    /**
     * Not reapplied here; it takes effect at the next applyScroll.
     */
    public void setFocalLength(float value) { focalLength = value; }

    public float getFocalLength() { return focalLength; }

    /** View pixels per vector pixel. */
    public float getVectorScale() { return zoom; }

    /** Width in view pixels. */
    public float getWidth() { return worldWidth * UNIT * getVectorScale(); }

    /** Height in view pixels. */
    public float getHeight() { return worldHeight * UNIT * getVectorScale(); }

    /** The width of the world in the view's pixels, where actors' world x runs. */
    public float getWorldWidth() { return getWidth(); }

    /** The horizon line, the middle of the view, in view pixels. */
    public float getHorizonLevel() { return getHeight() / 2f; }

    /** The part of the width the host's area shows; the whole width before the area is known. */
    public float getVisibleWidth() {
        float scale = getFitScale();
        if (Float.isNaN(scale)) return getWidth();
        // A 960 x 576 view in a 1080 x 1920 area gives scale 3.33; 1080 / 3.33 = 324 view pixels
        // are visible.
        return Math.min(getWidth(), viewportWidth / scale);
    }

    /** Puts the sun into the view's parts, replacing an earlier sun. */
    public void setSunPart(SunPart value) {
        if (sunPart != null) sunPart.dispose();
        sunPart = value;
        parts.add(value);
    }

    public TimeSwipeController getTimeSwipe() { return timeSwipe; }

    /** 0 shows the left edge, 1 the right edge. */
    public void setScrollRatio(float value) {
        scrollRatio = value;
        applyScroll();
    }

    void setViewportSize(float width, float height) {
        viewportWidth = width;
        viewportHeight = height;
        applyScroll();
    }

    private float getFitScale() {
        float h = getHeight();
        // NaN until the viewport is known or while the view has zero height. Callers treat NaN as
        // nothing to fit.
        if (Float.isNaN(viewportHeight) || h == 0f) return Float.NaN;
        return viewportHeight / h;
    }

    /** Fits the view to the viewport height and moves it to the scroll position. */
    void applyScroll() {
        float scale = getFitScale();
        // Nothing moves until both the viewport and the view's size are known.
        if (Float.isNaN(scale)) return;
        setScale(scale);
        // A width of 960, visible 324 and ratio 0.5 give scrollX 318 view pixels; x is -318 *
        // scale on stage.
        float scrollX = (getWidth() - getVisibleWidth()) * scrollRatio;
        setX(-scrollX * scale);
        // With parallax off the parts go back to where they were.
        boolean parallax = landscape.getContext() != null && landscape.getContext().getFlag();
        parts.applyParallax(parallax ? scrollX : 0f, focalLength);
        timeSwipe.updateHitArea();
    }
}
