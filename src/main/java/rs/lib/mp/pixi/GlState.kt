package rs.lib.mp.pixi

/**
 * The stage's input state: touch events from the GL view go through its dispatcher, which hit
 * tests them against the stage's objects.
 */
class GlState(stage: PixiStage) {
    /**
     * One dispatcher, bound to the stage given here.
     */
    val inputDispatcher = StageInputDispatcher(stage)

    fun handleRsEvent(rsEvent: RsEvent, time: Long) {
        inputDispatcher.dispatchEvent(rsEvent, time)
    }
}
