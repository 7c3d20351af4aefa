package plane

import landscape.WeatherStage
import random.RandomSource
import rs.lib.mp.event.EventBase
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.SpriteTree
import time.Timer
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The planes of a landscape, from the stage's shared aircrafts sprite tree. While it plays, every
 * [LAUNCH_MS] ms one of [symbolIds] takes off along the runway at [runwayY] (vector pixels). Each
 * plane is a PlanePart in a lane part of its own, drawn in this part's container, and leaves when
 * its takeoff script finishes.
 */
class PlanesPart(
    path: String?,
    private val symbolIds: Array<String>,
    private val runwayY: Float,
) : LandscapePart(path) {
    /** The stage disposes the shared tree. */
    val spriteTree: SpriteTree?
        get() = (renderer.stage as WeatherStage).landscapeTextures.aircraftsTask.spriteTree

    /**
     * The planes in flight, each with the script whose end removes it.
     */
    private val flights = HashMap<PlanePart, TakeoffScript>()
    private val launchTimer = Timer(LAUNCH_MS)

    private val launchListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            launch()
        }
    }

    private val tickListener = object : EventListener<EventBase> {
        override fun onEvent(value: EventBase) {
            // Iterates a copy because land removes entries from flights.
            for ((plane, script) in HashMap(flights)) {
                if (script.isFinished) land(plane)
            }
        }
    }

    override fun doAttach() {
        launchTimer.onTick.add(launchListener)
        context.stage.ticker.tickEvent.add(tickListener)
        // Starts launching only when already playing; doPlay handles later changes.
        if (isPlay) launchTimer.start()
    }

    override fun doDetach() {
        launchTimer.stop()
        launchTimer.onTick.remove(launchListener)
        context.stage.ticker.tickEvent.remove(tickListener)
        // Iterates a copy of the keys, since land changes the map; every plane leaves with the
        // part.
        for (plane in ArrayList(flights.keys)) land(plane)
    }

    override fun doPlay(play: Boolean) {
        if (play) launchTimer.start() else launchTimer.stop()
    }

    /** Sends one plane down the runway, in a random direction. */
    private fun launch() {
        // Without the tree no plane is launched.
        val tree = spriteTree ?: return
        if (symbolIds.isEmpty()) return
        // coerceAtMost keeps the index below size should nextFloat return 1.
        val symbolId = symbolIds[(RandomSource.nextFloat() * symbolIds.size).toInt().coerceAtMost(symbolIds.size - 1)]
        // A symbol the tree lacks builds no plane: it is skipped.
        if (tree.getFbDob(symbolId) == null) return
        // One lane per plane, so disposing a lane removes that plane alone.
        val lane = LandscapePart()
        add(lane)
        val plane = PlanePart(symbolId)
        // The plane takes this part's distance.
        plane.distance = distance
        lane.add(plane)
        val actor = plane.actor
        // Vector pixels times vectorScale give stage pixels.
        actor.worldY = runwayY * vectorScale
        val direction = if (RandomSource.nextFloat() < 0.5f) 1f else -1f
        // direction picks which way the plane runs; the speed scales like positions.
        actor.vx = direction * START_SPEED * vectorScale
        val script = TakeoffScript(plane)
        plane.setScript(script)
        flights[plane] = script
    }

    /** Takes a plane and its lane away. */
    private fun land(plane: PlanePart) {
        flights.remove(plane)
        val actor = plane.actor
        plane.parent?.dispose()
        actor.dispose()
    }

    companion object {
        /**
         * At most one takeoff a minute while playing.
         */
        private const val LAUNCH_MS = 60_000L
        /** Vector pixels per second at the start of the run */
        private const val START_SPEED = 200f
    }
}
