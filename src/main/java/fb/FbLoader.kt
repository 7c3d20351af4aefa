package fb

import resource.ResourceLocator

/**
 * Any other type makes the returned task throw when it starts.
 */
object FbLoader {
    /**
     * A task that reads the FlatBuffers file at locator; type names its root table,
     * "FbDisplayObject" or "FbTextureAtlas".
     */
    fun load(locator: ResourceLocator, type: String): FbDobTreeTask = FbDobTreeTask(locator, type)
}
