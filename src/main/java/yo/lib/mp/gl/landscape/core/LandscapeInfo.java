/*
 * Pairs a landscape's id with its manifest; both are fixed at construction and returned as they
 * are.
 */
package yo.lib.mp.gl.landscape.core;

/**
 * Identity of a landscape and its manifest.
 */
public class LandscapeInfo {
    /**
     * Landscape.getAssetsDir uses the text after the last '.' as the folder name, so "a.b.village"
     * gives "landscape/village".
     */
    private final String id;
    private final LandscapeManifest manifest;

    public LandscapeInfo(String id, LandscapeManifest manifest) {
        this.id = id;
        this.manifest = manifest;
    }

    public String getId() { return id; }

    public LandscapeManifest getManifest() { return manifest; }
}
