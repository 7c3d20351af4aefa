package gui

import widget.Metrics

/**
 * Colours and alphas by property name (such as "color" and "alpha") for the controls of a stage
 * with these metrics.
 */
class Theme(val metrics: Metrics) {
    private val colors = HashMap<String, Int>()
    private val alphas = HashMap<String, Float>()

    fun setColor(name: String, value: Int) {
        colors[name] = value
    }

    fun setAlpha(name: String, value: Float) {
        alphas[name] = value
    }

    /**
     * Null for a name never set; a later set replaces the earlier value.
     */
    fun findColor(name: String): Int? = colors[name]

    fun findAlpha(name: String): Float? = alphas[name]
}
