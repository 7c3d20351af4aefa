/*
 * Creates the render context that the stage uses as its FontManager, backed by a RendererContext
 * for the given renderer.
 */
package rs.lib.mp.pixi

import render.RendererContext
import text.FontManager

object RendererContextFactory {

  fun createRenderContext(renderer: MpPixiRenderer): FontManager {
    return RendererContext(renderer)
  }
}
