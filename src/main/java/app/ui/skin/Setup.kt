package app.ui.skin

/**
 * Styles one kind of control: sizes, paddings, fonts and skins. A ControlBuilder applies it when
 * the control is built.
 */
abstract class Setup {
    /**
     * Called by ControlBuilder.build once per control, before the control's doInit.
     */
    abstract fun apply(control: Control)
}
