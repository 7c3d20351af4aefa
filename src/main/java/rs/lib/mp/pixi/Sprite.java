package rs.lib.mp.pixi;

/**
 * A textured quad showing one texture region at its frame size, tinted by a colour and by
 * per-vertex colours (vertices 0..3: top left, top right, bottom right, bottom left). Hit tests
 * use its bounds.
 */
public class Sprite extends DisplayObject {
    private TextureRegion texture;
    /**
     * White, so the texture shows untinted.
     */
    private int color = 0xffffff;
    /** r, g, b, a for each of the four vertices. */
    private final float[] vertexColors = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};

    public Sprite(TextureRegion texture) {
        this.texture = texture;
    }

    public TextureRegion getTexture() { return texture; }
    public void setTexture(TextureRegion value) { texture = value; }

    /** Width of the region's frame, before scaling; 0 without a texture. */
    public float getWidth() {
        return texture == null ? 0f : texture.getFrame().getWidth();
    }

    public float getHeight() {
        return texture == null ? 0f : texture.getFrame().getHeight();
    }

    /** Tint as 0xRRGGBB. */
    public int getColor() { return color; }
    public void setColor(int value) { color = value; }

    /**
     * Returns the live array; writing to it changes the sprite.
     */
    public float[] getVertexColors() { return vertexColors; }

    /** Copies the first four values of rgba (r, g, b, a) to the vertex. */
    public void setVertexColor(int index, float[] rgba) {
        // index must be 0..3 and rgba at least 4 long, or arraycopy throws; vertex 2 fills slots
        // 8..11.
        System.arraycopy(rgba, 0, vertexColors, index * 4, 4);
    }

    @Override
    public boolean hitTest(float localX, float localY) {
        // A set hit rect takes the place of the frame bounds.
        if (getHitRect() != null) return super.hitTest(localX, localY);
        // Right and bottom edges excluded; with no texture the size is 0, so nothing hits.
        return localX >= 0 && localY >= 0 && localX < getWidth() && localY < getHeight();
    }

    /** Adds the quad to the renderer's batch. */
    @Override
    public void render(MpPixiRenderer renderer) {
        // With no texture no quad is added, and the batch's current run is not broken.
        if (texture == null) return;
        renderer.getRenderBatch().addQuad(texture.getTexture());
    }
}
