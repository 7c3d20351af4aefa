package yo.lib.mp.gl.landscape.parts

/**
 * The near foreground (e.g. burdocks): a season book loading its sprite trees from [spritePath],
 * placed [setVectorY] vector pixels down and shown with no stub while it loads.
 */
class ForegroundPart(path: String) : SpriteTreeSeasonBook(path) {
    /**
     * Kept apart from the dob so a value set before attach is applied when the dob appears.
     */
    private var vectorY = 0f

    /** The folder of the season files. */
    var spritePath: String?
        get() = assetRoot
        set(value) {
            assetRoot = value
        }

    init {
        createStubOnAttach = false
    }

    fun setVectorY(value: Float) {
        vectorY = value
        dob?.y = value * vectorScale
    }

    override fun doAttachDob() {
        super.doAttachDob()
        // Attach may create a fresh dob, so the stored vector offset is applied again here.
        dob?.y = vectorY * vectorScale
    }
}
