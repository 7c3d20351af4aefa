/*
 * Shows one text field that is made on first use and sized to its text. Setters store their value
 * and invalidate. doLayout then sizes the control to the field and, when a theme is set, applies
 * the theme's colour and alpha to the field. fadeTo records a start alpha, a target and a start
 * time. Each doUpdateTransform then moves the control's own alpha, not the field's, toward the
 * target.
 */
package widget;

import android.os.SystemClock;
import app.ui.skin.Control;
import app.ui.skin.Skin;
import gui.Theme;
import text.FontStyle;
import text.TextField;
import text.TextFieldFactory;

/**
 * A hint text in fontStyle, sized to its text. Its colour and alpha come from the theme
 * properties named by colorProperty and alphaProperty; fadeTo moves its alpha to a target over
 * the fade duration, frame by frame.
 */
public class DescriptionText extends Control {
    public FontStyle fontStyle;
    private TextField textField;
    private String text = "";
    private String alphaProperty;
    private String colorProperty;
    private Theme theme;
    private long fadeDuration = 300;
    /**
     * NaN in fadeTarget means no fade is running, so doUpdateTransform leaves alpha untouched.
     */
    private float fadeFrom = Float.NaN;
    private float fadeTarget = Float.NaN;
    private long fadeStart;

    public DescriptionText() {
        setUpdateEnabled(true);
    }

    public void setFontStyle(FontStyle value) {
        fontStyle = value;
        // Before the field exists, the style is only stored and getTextField uses it later. A null
        // value keeps the current field's style.
        if (textField != null && value != null) textField.setStyle(value);
        invalidate();
    }

    public void setAlphaProperty(String value) { alphaProperty = value; invalidate(); }

    public void setColorProperty(String value) { colorProperty = value; invalidate(); }

    public void setTheme(Theme value) { theme = value; invalidate(); }

    /** A disabled text takes no touches. */
    public void setEnabled(boolean value) {
        setInteractive(value);
    }

    public void setText(String value) {
        // Null becomes an empty string, so the field never receives null.
        text = value != null ? value : "";
        getTextField().setText(text);
        invalidate();
    }

    /** The text field, made in fontStyle on first use. */
    public TextField getTextField() {
        if (textField == null) {
            textField = TextFieldFactory.INSTANCE.createTextFieldWithStyle(fontStyle != null ? fontStyle : getDefaultFont());
            textField.setText(text);
            addChild(textField);
        }
        return textField;
    }

    public void setFadeDuration(long ms) { fadeDuration = ms; }

    public void fadeTo(float alpha) {
        fadeFrom = getAlpha();
        fadeTarget = alpha;
        fadeStart = SystemClock.uptimeMillis();
    }

    @Override
    protected void doLayout() {
        TextField tf = getTextField();
        // Without a theme, only the size is updated; colour and alpha are left as they are.
        setSize(tf.getWidth(), tf.getHeight(), false);
        if (theme == null) return;
        Integer color = colorProperty != null ? theme.findColor(colorProperty) : null;
        if (color != null) Skin.Companion.tint(tf, color);
        Float alpha = alphaProperty != null ? theme.findAlpha(alphaProperty) : null;
        if (alpha != null) tf.setAlpha(alpha);
    }

    @Override
    protected void doUpdateTransform() {
        super.doUpdateTransform();
        if (Float.isNaN(fadeTarget)) return;
        // Linear progress from the fade start, e.g. a 3000 ms fade from 1 to 0 gives k = 0.5 and
        // alpha 0.5 at 1500 ms. From 3000 ms on, k is capped at 1, so alpha lands exactly on the
        // target and the fade ends. A zero or negative duration jumps straight to the target.
        float k = fadeDuration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) fadeDuration);
        setAlpha(fadeFrom + (fadeTarget - fadeFrom) * k);
        if (k >= 1f) fadeTarget = Float.NaN;
    }
}
