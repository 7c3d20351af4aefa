/*
 * Lays out a push button and turns taps into action events. Setters store a value and call
 * invalidate, so doLayout later works out size and positions from every field at once. getLabel
 * makes the label on first use in the current font, while setLabel and setIcon swap the child
 * objects. doLayout reads theme alpha and colour through the stage's UiManager, and motion
 * dispatches onAction for an up action that hits the button while it is enabled.
 */
package app.ui.skin;

import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.LayoutUtils;
import rs.lib.mp.pixi.RsEvent;
import text.FontStyle;
import text.TextField;
import text.TextFieldFactory;

/**
 * A push button: an optional icon and label side by side, centred inside the paddings. It grows
 * to fit them (and to minWidth). The label and icon are tinted by the theme properties named by
 * alphaProperty and colorProperty; with null they keep their own. A tap (up inside) dispatches
 * onAction while enabled.
 */
public class Button extends Control {
    private float paddingLeft, paddingRight, paddingTop, paddingBottom, spacing, cornerRadius;
    private float minWidth;
    private FontStyle font;
    private String alphaProperty, colorProperty;
    private TextField label;
    private DisplayObject icon;
    /**
     * -1 means the icon has no tint of its own; a colour found through colorProperty still
     * overrides it.
     */
    private int iconColor = -1;
    private int iconPadding;
    private boolean enabled = true;
    public boolean focusable;
    public boolean clickable;
    public final EventDispatcher<EventBase> onAction = new EventDispatcher<>();

    public float getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(float v) { paddingLeft = v; invalidate(); }
    public float getPaddingRight() { return paddingRight; }
    public void setPaddingRight(float v) { paddingRight = v; invalidate(); }
    public float getPaddingTop() { return paddingTop; }
    public void setPaddingTop(float v) { paddingTop = v; invalidate(); }
    public float getPaddingBottom() { return paddingBottom; }
    public void setPaddingBottom(float v) { paddingBottom = v; invalidate(); }
    public float getSpacing() { return spacing; }
    public void setSpacing(float v) { spacing = v; invalidate(); }
    public float getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(float v) { cornerRadius = v; invalidate(); }
    public float getMinWidth() { return minWidth; }
    public void setMinWidth(float v) { minWidth = v; invalidate(); }
    public String getAlphaProperty() { return alphaProperty; }
    public void setAlphaProperty(String v) { alphaProperty = v; invalidate(); }
    public String getColorProperty() { return colorProperty; }
    public void setColorProperty(String v) { colorProperty = v; invalidate(); }
    public int getIconColor() { return iconColor; }
    public void setIconColor(int v) { iconColor = v; invalidate(); }
    public int getIconPadding() { return iconPadding; }
    public void setIconPadding(int v) { iconPadding = v; invalidate(); }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { enabled = v; invalidate(); }

    public FontStyle getFont() { return font; }

    /** Also restyles the label. */
    public void setFont(FontStyle v) {
        font = v;
        if (label != null && v != null) label.setStyle(v);
        invalidate();
    }

    /** The label, made in the button's font on first use. */
    public TextField getLabel() {
        // Uses the stage's default font when no font was set; setLabel adds the new field as a
        // child.
        if (label == null) setLabel(TextFieldFactory.INSTANCE.createTextFieldWithStyle(font != null ? font : getDefaultFont()));
        return label;
    }

    public void setLabel(TextField v) {
        // The same object needs no remove, re-add or relayout.
        if (label == v) return;
        if (label != null) removeChild(label);
        label = v;
        if (v != null) addChild(v);
        invalidate();
    }

    public DisplayObject getIcon() { return icon; }

    public void setIcon(DisplayObject v) {
        if (icon == v) return;
        if (icon != null) removeChild(icon);
        icon = v;
        if (v != null) addChild(v);
        invalidate();
    }

    @Override
    protected void doLayout() {
        // The icon's box includes iconPadding on both sides, so a 24-wide icon with padding 4
        // takes 32.
        float iconW = icon != null ? LayoutUtils.INSTANCE.getWidth(icon) + 2 * iconPadding : 0f;
        float iconH = icon != null ? LayoutUtils.INSTANCE.getHeight(icon) + 2 * iconPadding : 0f;
        float labelW = label != null ? label.getWidth() : 0f;
        float labelH = label != null ? label.getHeight() : 0f;
        // Spacing counts only when there is both an icon and a label to separate.
        float gap = icon != null && label != null ? spacing : 0f;
        float contentW = iconW + gap + labelW;
        float contentH = Math.max(iconH, labelH);
        // The width never shrinks below the current width or minWidth. With paddings 8 and 8, icon
        // box 32, spacing 6 and label 50, the content needs 104; a current width of 80 and
        // minWidth of 120 give 120.
        float w = Math.max(Math.max(getWidth(), minWidth), paddingLeft + contentW + paddingRight);
        float h = Math.max(getHeight(), paddingTop + contentH + paddingBottom);
        setSize(w, h, false);
        // Centres the content between the paddings: (120 - 8 - 8 - 88) / 2 = 8, so the icon box
        // starts at x = 16.
        float x = paddingLeft + (w - paddingLeft - paddingRight - contentW) / 2f;
        // top is the vertical centre of the padded area; the icon and label are each placed half
        // their height above it.
        float top = paddingTop + (h - paddingTop - paddingBottom) / 2f;
        UiManager ui = getUiManager();
        Float themeAlpha = alphaProperty != null ? ui.findAlpha(alphaProperty) : null;
        float alpha = themeAlpha != null ? themeAlpha : 1f;
        // Disabling halves the alpha, so a theme alpha of 0.8 becomes 0.4.
        if (!enabled) alpha *= 0.5f;
        Integer color = colorProperty != null ? ui.findColor(colorProperty) : null;
        if (icon != null) {
            icon.setX(x + iconPadding);
            icon.setY(top - iconH / 2f + iconPadding);
            // The theme colour takes precedence over iconColor.
            int c = color != null ? color : iconColor;
            if (c != -1) Skin.Companion.tint(icon, c);
            // Alpha is only written when a theme property is set or the button is disabled;
            // otherwise each child keeps its own alpha.
            if (alphaProperty != null || !enabled) icon.setAlpha(alpha);
            // The label starts after the icon box and the gap.
            x += iconW + gap;
        }
        if (label != null) {
            label.setX(x);
            label.setY(top - labelH / 2f);
            if (color != null) Skin.Companion.tint(label, color);
            if (alphaProperty != null || !enabled) label.setAlpha(alpha);
        }
    }

    @Override
    public void motion(RsEvent e) {
        super.motion(e);
        // Fires only for an up action inside the hit area while enabled, with an event of type
        // "action".
        if (enabled && e.isUpAction() && isHit()) onAction.dispatch(new EventBase("action"));
    }
}
