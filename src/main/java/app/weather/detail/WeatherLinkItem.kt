/*
 * Renders a link button that names the weather source, either a station or a short provider name,
 * with an antenna icon. On attach, a listener is registered that opens the weather link's URL
 * through the host dispatcher when the inspector is interactive. refresh enables the button only
 * when a URL exists and rebuilds its label and icon.
 */
package app.weather.detail

import core.Host
import web.UrlOpener
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.NamedTextureRegion
import controls.LinkButton
import i18n.Localization
import landscape.WeatherStage
import yo.lib.mp.model.weather.WeatherManager
import rs.lib.mp.pixi.DisplayObject

class WeatherLinkItem : WeatherDetailItem() {
    private val button: LinkButton by lazy {
        val density = (inspector.requireStage() as WeatherStage).stats.density
        val button = LinkButton()
        button.name = "yo-transparent-button"
        button.init()
        button.isTouchable = true
        button.styleIndex = 0
        button.setTextStyle("alpha")
        button.colorKey = "color"
        // Size and padding scale with density, and the minimum width is 50 times density, for
        // example 100 at density 2.
        button.width = 1 * density
        button.height = 1 * density
        button.paddingTop = 1 * density
        button.paddingBottom = 1 * density
        button.marginX = 0f
        button.marginY = 0f
        button.minWidth = density * 50
        button
    }

    private val antennaSprite: NamedTextureRegion by lazy {
        val stage = inspector.requireStage() as WeatherStage
        val result = stage.textureAtlas.getRegion("antenna")
        result.scaleMode = 2
        result
    }

    private val listener = object : EventListener<EventBase> {
        override fun onEvent(event: EventBase?) {
            // Clicks are ignored unless the inspector is interactive, and are dropped silently
            // when the link or its URL is null.
            if (!inspector.isInteractive) return
            val weather = inspector.model.weather
            val link = weather.link ?: return
            val url = link.url ?: return
            // The URL is opened by posting to the host dispatcher, not directly inside the event
            // callback.
            Host.getDispatcher().post { UrlOpener.instance.openUrl(url) }
        }
    }

    override val view: DisplayObject
        get() = button

    override fun onAttach() {
        // The button's interactivity follows the inspector's render-enabled state as of attach
        // time; later changes are not tracked here.
        button.isInteractive = inspector.isRenderEnabled
        button.events.add(listener)
    }

    override fun onDetach() {
        // The guard is needed because detach calls onDetach even when the item was never attached.
        if (isAttached) button.events.remove(listener)
    }

    override fun refresh() {
        val model = inspector.model
        val weather = model.weather
        // City info must resolve here; a null result throws.
        val cityInfo = model.location.resolveCityInfo()!!
        val stationInfo = cityInfo.stationInfo
        val providerId = weather.providerId
        val weatherLink = weather.link
        val ok = weatherLink?.url != null
        button.isEnabled = ok
        // The station name is used only when the city has a station and the weather is not
        // substituted. Otherwise the short provider name is used, and the localized "Unknown" when
        // neither is available.
        val target = if (stationInfo != null && !weather.isSubstituted()) {
            stationInfo.name
        } else {
            providerId?.let { WeatherManager.getShortProviderName(it) }
        }

        button.label.text = target ?: Localization.tr("Unknown")
        button.setIcon(antennaSprite)
        button.validate()
    }
}
