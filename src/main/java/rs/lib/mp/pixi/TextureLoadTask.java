package rs.lib.mp.pixi;

import rs.lib.mp.task.CompositeTask;

/**
 * Loads a texture. A texture given before the start is filled by the load (a reload), otherwise
 * the load makes one; until then the texture is null. Priority (Task's), mip level, max size and
 * force reload tell the loader how to load.
 */
public abstract class TextureLoadTask extends CompositeTask {
    /** Makes a new load task for an already loaded texture, so it can be loaded again. */
    public abstract static class Factory {
        /**
         * Must return a new task each call: a finished task does not start again.
         */
        public abstract TextureLoadTask create();
    }

    private PixiTexture texture;
    /**
     * 1 means no mipmaps.
     */
    private int mipLevel = 1;
    private int maxSize = -1;
    private boolean forceReload;

    public PixiTexture getTexture() {
        return texture;
    }

    public void setTexture(PixiTexture value) {
        texture = value;
    }

    /** The texture; throws when there is none yet. */
    public PixiTexture requireTexture() {
        // The message carries the task's name through toString.
        if (texture == null) throw new IllegalStateException("texture is null, " + this);
        return texture;
    }

    /** Mipmap levels: above 1 the texture is sampled through mipmaps. */
    public int getMipLevel() {
        return mipLevel;
    }

    public void setMipLevel(int value) {
        mipLevel = value;
    }

    /** The largest width or height in pixels, or -1 for no limit; larger images are scaled down. */
    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int value) {
        maxSize = value;
    }

    /** Loads even when the given texture is already loaded. */
    public boolean getForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean value) {
        forceReload = value;
    }
}
