package app.ui.skin

import kotlin.reflect.KClass
import text.FontStyle

/**
 * Holds the setups by control class and tag. Building a control applies the setup registered for
 * its class and its name as tag, else the untagged one; when its class has neither, its
 * superclasses are tried in turn. A later entry for the same class and tag replaces the earlier.
 */
abstract class ControlBuilder {
    lateinit var primaryFont: FontStyle
    lateinit var accentFont: FontStyle
    lateinit var secondaryFont: FontStyle
    lateinit var tooltipFont: FontStyle
    lateinit var secondaryValueFont: FontStyle
    lateinit var mutedFont: FontStyle

    /** The default font: the primary one. */
    val font: FontStyle
        get() = primaryFont

    private val setups = HashMap<Pair<Class<*>, String?>, Setup>()
    private var initialized = false

    fun addSetup(setup: Setup, type: KClass<*>, tag: String? = null) {
        setups[Pair(type.java, tag)] = setup
    }

    /** Runs onInit before the first build. */
    fun build(control: Control) {
        // onInit runs once, on the first build, so setups are registered before any lookup.
        if (!initialized) {
            initialized = true
            onInit()
        }
        val tag = control.name
        var type: Class<*>? = control.javaClass
        while (type != null) {
            // A tagged setup for a class wins over its untagged one, and both win over any
            // superclass setup.
            val setup = (if (tag != null) setups[Pair(type, tag)] else null) ?: setups[Pair(type, null)]
            if (setup != null) {
                setup.apply(control)
                return
            }
            // With no setup up to Object, the control is left as it is.
            type = type.superclass
        }
    }

    protected abstract fun onInit()
}
