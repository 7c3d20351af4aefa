/*
 * Builds the town scene on init. A view of fixed size and focal length gets a summer season book
 * holding the sky, birds, BallPart and time-of-day parts. Balloons, ground and tappable scenery
 * are nested under the BallPart, and a burdock foreground is added straight to the view. The
 * landscape owns a WindModel whose play flag follows the landscape's own and which is disposed
 * before the base class. The sun is added only after the view exists, positioned from the view's
 * world width and vector scale.
 */
package app.landscape.town

import balloons.BalloonsPart
import math.Range
import sky.SunPart
import timeofday.TimeOfDayPart
import wind.WindModel
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.parts.BirdsPart
import yo.lib.mp.gl.landscape.parts.ForegroundPart
import yo.lib.mp.gl.landscape.parts.GroundPart
import yo.lib.mp.gl.landscape.parts.SpriteTreeSeasonBook
import yo.lib.mp.gl.landscape.parts.TapGroundPart

class TownLandscape : Landscape() {
    lateinit var foregroundPart: ForegroundPart
    lateinit var balloons: BalloonsPart
    private lateinit var windModel: WindModel
    lateinit var life: BallPart

    override fun doDispose() {
        // The wind model is released before the base disposal runs.
        windModel.dispose()
        super.doDispose()
    }

    override fun doInit() {
        val view = LandscapeView(this)
        view.setSize(30f, 18f)
        view.setZoom(1f)
        view.setFocalLength(600f)
        setLandscapeView(view)

        val seasonBook = SpriteTreeSeasonBook("seasonBook")
        seasonBook.setSeasonId("summer")
        view.parts.add(seasonBook)

        this.windModel = WindModel()
        this.windModel.attach(this.context)
        // The initial play state copies isPlay; doPlayChange keeps it in step afterwards.
        this.windModel.setPlay(this.isPlay)

        var sky: LandscapePart = SkyPart()
        sky.setDistance(2000f)
        seasonBook.add(sky)

        // This part is the parent of the balloons, ground and scenery below, as well as owning the
        // ball and old man actors.
        life = BallPart("life")
        life.setParallaxDistance(600f)
        seasonBook.add(life)

        val birds = BirdsPart(600f, "birds", "ground")
        birds.birdType = "crow"
        birds.setVectorHeight(125f)
        birds.setDistance(900f)
        seasonBook.add(birds)


        val balloons = BalloonsPart("balloons", "ground")
        // 672 is in vector units, scaled to the world in the same way as the ball's x.
        balloons.setVectorX(view.getVectorScale() * 672)
        balloons.setDistance(1400f)
        life.add(balloons)
        this.balloons = balloons


        val ground = GroundPart("ground", 50f, 1000f)
        ground.isTapEnabled = true
        ground.setDistance(1000f)
        life.add(ground)


        // The five scenery parts below are all tap-enabled ground parts placed at distance 400.
        var tree: LandscapePart = TapGroundPart("tree", 600f)
        tree.setDistance(400f)
        life.add(tree)

        var house: LandscapePart = TapGroundPart("house", 700f)
        house.setDistance(400f)
        life.add(house)

        var fenceFront: LandscapePart = TapGroundPart("fenceFront", 700f)
        fenceFront.setDistance(400f)
        life.add(fenceFront)

        var fenceBack: LandscapePart = TapGroundPart("fenceBack", 700f)
        fenceBack.setDistance(400f)
        life.add(fenceBack)

        var pond: LandscapePart = TapGroundPart("pond", 700f)
        pond.setDistance(400f)
        life.add(pond)


        val foregroundBook = ForegroundPart("foreground")
        foregroundBook.setVectorY(-160f)
        foregroundBook.spritePath = "landscape/foreground/burdocks"
        foregroundBook.setParallaxDistance(300f)
        foregroundBook.setSeasonId("summer")
        // The foreground is added directly to the view rather than to the season book, so it sets
        // its own season id.
        view.parts.add(foregroundBook)
        this.foregroundPart = foregroundBook

        val timeOfDayPart = TimeOfDayPart()
        // The far range ends at 2000, which is the sky's distance; the balloons at 1400 also fall
        // inside it.
        timeOfDayPart.nearRange = Range(500f, 628f)
        timeOfDayPart.farRange = Range(1200.0f, 2000.0f)
        seasonBook.add(timeOfDayPart)
    }

    override fun doPlayChange(play: Boolean) {
        this.windModel.setPlay(play)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        val sunPart = SunPart()
        // Every offset is multiplied by the vector scale; a scale of 2 gives an offsetY of -200
        // and a y of 1460, with x at half the world width.
        sunPart.setOffsetY(-100f * getLandscapeView().getVectorScale())
        sunPart.setX(0.5f * getLandscapeView().getWorldWidth())
        sunPart.setY(730f * getLandscapeView().getVectorScale())
        sunPart.setInnerRadius(300f)
        sunPart.setOuterRadius(400f)
        getLandscapeView().setSunPart(sunPart)
    }
}
