package landscapecontext

/**
 * What changed in a [LandscapeContext]; parts read it in doLandscapeContextChange.
 * [all] means everything changed.
 */
class ContextDelta {
    var all = false
    var weather = false
    var light = false
    var season = false
    var time = false
    var size = false

    /**
     * A fresh delta reports no change until some flag is set.
     */
    val isChanged: Boolean
        get() = all || weather || light || season || time || size
}
