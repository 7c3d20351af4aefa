/*
 * A Pixi stage that owns the shared landscape textures plus a lazily made weather icon picker and
 * icon model, and routes input events. handleEvent sends each event to touch dispatch first and
 * asks the focus manager only when touch handling left it unconsumed. Disposal closes any open
 * overlay and frees the textures and both lazy objects before disposing the base stage.
 */
package landscape

import icons.IconModel
import platform.App
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PixiStage
import rs.lib.mp.pixi.TextureAtlas
import yo.lib.mp.model.ui.WeatherIconPicker

class WeatherStage(renderer: MpPixiRenderer) : PixiStage(renderer) {
    companion object {
        /**
         * The cast throws if the current stage is not a WeatherStage.
         */
        val instance: WeatherStage get() = PixiStage.current() as WeatherStage
    }

    private val textures: LandscapeTextures = LandscapeTextures(renderer)
    
    val landscapeTextures: LandscapeTextures get() = textures

    /** The stage's UI atlas, which is its stage root. */
    val textureAtlas: TextureAtlas get() = getStageRoot()

    /** Also the app's UI atlas, so both read the one atlas. */
    fun setUiAtlas(atlas: TextureAtlas) {
        setStageRoot(atlas)
        App.getInstance().uiAtlas = atlas
    }

    val weatherIconPicker get() = iconPickerLazy.value

    val iconModel get() = iconModelLazy.value

    private val iconPickerLazy = lazy { WeatherIconPicker() }

    private val iconModelLazy = lazy { IconModel() }

    /**
     * Returns true when either touch dispatch or the focus manager consumed the event.
     */
    fun handleEvent(rsEvent: RsEvent, timestamp: Long): Boolean {
        getTouchDispatcher().dispatchEvent(rsEvent, timestamp)
        val eaten: Boolean
        if (rsEvent.consumed) {
            eaten = true
        } else {
            eaten = getUiManager().getFocusManager().handleEvent(rsEvent)
        }
        return eaten
    }

    override fun doDispose() {
        getUiManager().getOverlayController()?.close()
        textures.disposeAll()
        // Reading iconModel and weatherIconPicker here creates them if they were never used, only
        // to dispose them.
        iconModel.dispose()
        weatherIconPicker.dispose()
        super.doDispose()
    }
}
