// Stand-in for the renderer's OpenGL ES shader cache: one Shader per path and define set.
package gl

import rs.lib.mp.pixi.MpPixiRenderer

class ShaderCache {
    private val shaders = HashMap<Pair<String, Set<String>>, Shader>()

    /** The shader at [path] built with [defines], made on first request on the render thread. */
    fun load(renderer: MpPixiRenderer, path: String, defines: Set<String> = emptySet()): Shader =
        shaders.getOrPut(path to defines) {
            renderer.checkRenderThread("ShaderCache.load")
            Shader(path, defines)
        }

    fun dispose() {
        shaders.values.forEach { it.dispose() }
        shaders.clear()
    }
}
