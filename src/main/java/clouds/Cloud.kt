package clouds

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.NamedTextureRegion
import rs.lib.mp.pixi.TextureRegion

/**
 * A single cloud sprite of a [CloudField].
 */
class Cloud (private val host: CloudField, textureRegion: TextureRegion) : DisplayObjectContainer() {
    var body: NamedTextureRegion

    /**
     * @return The cloud's width
     */
    val width: Float
        get() = body.width * scaleX

    /**
     * Gets the cloud's height.
     *
     * @return The cloud's height
     */
    val height: Float
        get() = body.height * scaleX

    var attachment: CloudAttachment? = null

    /**
     * Returns the field speed scaled by the cloud's pseudo depth.
     */
    val speed: Float
        get() = this.host.computeSpeedScale(pseudoZ) * host.speed

    /**
     * Sets the pseudo depth, which also scales the cloud.
     *
     * @param z pseudo depth.
     */
    var pseudoZ = 0f
        set(z) {
            // The scale is fixed when z is set, so a later wind change leaves this cloud's size
            // unchanged until pseudoZ is set again.
            val s: Float = host.computeSpeedScale(z)
            scaleX = s
            scaleY = s
            field = z
        }

    public override fun doDispose() {
        // Only the attachment is disposed, and the reference is dropped so disposal runs once.
        attachment?.dispose()
        attachment = null
    }

    init {
        body = NamedTextureRegion(textureRegion)
        body.name = "cloud_body"
        addChild(body)
    }
}
