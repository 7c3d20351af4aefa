package timeofday

import landscapecontext.ContextDelta
import math.Range
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * Lights the scenery no other part lights by the time of day: the children "near" and "far" of
 * its container, spanning [nearRange] and [farRange] of distance. A sprite is lit by vertex, the
 * far end of its range at the top and the near end at the bottom; other objects by the middle of
 * the range.
 */
class TimeOfDayPart : LandscapePart() {
    var nearRange = Range(0f, 0f)
    var farRange = Range(0f, 0f)

    override fun doAttach() {
        update()
    }

    override fun doLandscapeContextChange(delta: ContextDelta) {
        // Only changes to light, time or weather relight; other changes leave the colours as they
        // are.
        if (delta.all || delta.light || delta.time || delta.weather) update()
    }

    private fun update() {
        // A missing child is skipped.
        container.getChildByNameOrNull("near")?.let { apply(it, nearRange) }
        container.getChildByNameOrNull("far")?.let { apply(it, farRange) }
    }

    private fun apply(dob: DisplayObject, range: Range) {
        if (dob is Sprite) {
            // End first: the top vertices take the far end and the bottom vertices the near end.
            setDistanceVertexColors(dob, range.end, range.start, "ground")
            return
        }
        // One distance for the whole object, the middle of the range: 10 to 30 gives 20.
        setDistanceColorTransform(dob, (range.start + range.end) / 2f)
    }
}
