package rs.lib.mp.script

/**
 * A piece of behaviour run over time: start() begins it, tick(delta) advances it while it plays,
 * and finish() (or cancel()) ends it once.
 */
abstract class Script {
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    private var play = false

    fun start() {
        // doStart runs once; later calls do nothing.
        if (isStarted) return
        isStarted = true
        doStart()
    }

    /** Advances the script by delta ms; nothing happens unless it is started, running and playing. */
    fun tick(delta: Long) {
        // play starts false, so a script needs setPlay(true) as well as start before it ticks.
        if (!isStarted || isFinished || !play) return
        doTick(delta)
    }

    fun isPlay(): Boolean = play

    fun setPlay(value: Boolean) {
        // doPlay runs only on a change.
        if (play == value) return
        play = value
        doPlay(value)
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        doFinish()
    }

    fun cancel() {
        // Cancelling a finished script leaves it not cancelled.
        if (isFinished) return
        isCancelled = true
        // isCancelled is set before finish so doFinish can tell a cancel from a normal end.
        finish()
    }

    protected open fun doStart() {
    }

    protected open fun doTick(delta: Long) {
    }

    protected open fun doPlay(play: Boolean) {
    }

    protected open fun doFinish() {
    }
}
