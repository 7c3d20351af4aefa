/*
 * Each method returns a RendererTextureLoader for the renderer, addressed by a resource locator or
 * a plain path, optionally writing into an existing targetTexture. createTextureLoadTask is the
 * path variant, typed as TextureLoadTask.
 */
package rs.lib.mp.pixi

import loader.RendererTextureLoader
import resource.ResourceLocator

object TextureLoaderFactory {

    fun createLoader(renderer: MpPixiRenderer, locator: ResourceLocator, targetTexture: PixiTexture? = null): TextureLoader {
        return RendererTextureLoader(renderer, locator, targetTexture)
    }

    fun createLoaderForPath(renderer: MpPixiRenderer, path: String, targetTexture: PixiTexture? = null): TextureLoader {
        return RendererTextureLoader(renderer, path, targetTexture)
    }

    /** A load task for the texture at path (see PathLocator). */
    fun createTextureLoadTask(renderer: MpPixiRenderer, path: String): TextureLoadTask {
        return createLoaderForPath(renderer, path)
    }
}
