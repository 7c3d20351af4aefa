package rs.lib.mp.pixi;

/**
 * A GPU texture: its pixel size, where it came from (path, variant, scale) and its state. A loader
 * hands it its pixels with upload; the renderer's stats count its memory while it is alive.
 */
public class PixiTexture {
    private final RenderStats stats;
    private int width;
    private int height;
    private final int bytesPerPixel;
    private final int flags;
    private final int dpiId;
    private String path;
    private int variant = -1;
    private float scale = 1f;
    private int scaleMode;
    private boolean loaded;
    private boolean disposed;

    /**
     * A texture of width x height pixels of bytesPerPixel bytes each. flags are the texture's
     * creation flags; dpiId names the density preset its art was made for.
     */
    public PixiTexture(RenderStats stats, int width, int height, int bytesPerPixel, int flags, int dpiId) {
        this.stats = stats;
        this.width = width;
        this.height = height;
        this.bytesPerPixel = bytesPerPixel;
        this.flags = flags;
        this.dpiId = dpiId;
        // Counted from creation, so a 0x0 texture adds nothing until upload resizes it.
        if (stats != null) stats.addTextureMemory(byteSize());
    }

    private long byteSize() {
        // Widened to long before multiplying: 32768 x 32768 x 4 bytes is 4,294,967,296, past the
        // int range.
        return (long) width * height * bytesPerPixel;
    }

    /**
     * Float and int views of the same pixel size.
     */
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public int width() { return width; }
    public int height() { return height; }

    public int getFlags() { return flags; }
    public int getDpiId() { return dpiId; }

    public String getPath() { return path; }
    public void setPath(String value) { path = value; }

    /** Index into TextureVariants.dirs, or -1 for the default folder. */
    public int getVariant() { return variant; }
    public void setVariant(int value) { variant = value; }

    /** Texture pixels per layout unit. */
    public float getScale() { return scale; }
    public void setScale(float value) { scale = value; }

    /** The same as scale: how many texture pixels one layout unit spans. */
    public float getResolution() { return scale; }

    /** Sampling when scaled: 0 nearest, 1 linear, 2 linear with mipmaps. */
    public int getScaleMode() { return scaleMode; }
    public void setScaleMode(int value) { scaleMode = value; }

    /** Takes the pixels a loader decoded; the texture then counts as loaded at that size. */
    public void upload(int width, int height) {
        // A disposed texture takes no pixels and stays unloaded.
        if (disposed) return;
        resize(width, height);
        loaded = true;
    }

    public boolean isLoaded() { return loaded && !disposed; }

    /** Makes the task that loads this texture again (after its GPU copy is lost). */
    private TextureLoadTask.Factory reloadFactory;

    public void setReloadFactory(TextureLoadTask.Factory value) { reloadFactory = value; }

    public TextureLoadTask.Factory getReloadFactory() { return reloadFactory; }

    /** Binds to a texture unit for the next draw. */
    public void bind(int unit) {
        // Binding a disposed texture is an error; the path in the message tells which texture it
        // was.
        if (disposed) throw new IllegalStateException("bind of a disposed texture, path=" + path);
    }

    /** Changes the pixel size, keeping the memory count in step. */
    public void resize(int width, int height) {
        // Same size: the memory count needs no change.
        if (this.width == width && this.height == height) return;
        // The old size's bytes come off before the fields change, so the count moves by the
        // difference.
        if (stats != null) stats.addTextureMemory(-byteSize());
        this.width = width;
        this.height = height;
        // A disposed texture does not count its new size.
        if (stats != null && !disposed) stats.addTextureMemory(byteSize());
    }

    public boolean isDisposed() { return disposed; }

    public void dispose() {
        // A second dispose returns here, so the bytes are taken off only once.
        if (disposed) return;
        disposed = true;
        loaded = false;
        if (stats != null) stats.addTextureMemory(-byteSize());
    }

    @Override
    public String toString() {
        return "PixiTexture(" + path + ", " + width + "x" + height + ")";
    }
}
