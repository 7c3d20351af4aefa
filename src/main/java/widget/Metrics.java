package widget;

import app.ui.skin.ColorScheme;
import gui.Theme;
import text.FontStyle;

/**
 * Screen metrics of a stage: density (pixels per dp) and UI scale, the font styles made for them
 * and the installed theme.
 */
public class Metrics {
    /** The font styles at the metrics' UI scale. */
    public static class FontStyles {
        private final FontStyle defaultStyle;

        FontStyles(float uiScale) {
            defaultStyle = new FontStyle(ColorScheme.primary, Math.round(16 * uiScale));
        }

        public FontStyle getDefaultStyle() { return defaultStyle; }
    }

    private final float density;
    private final float uiScale;
    private final FontStyles fonts;
    private Theme theme;

    public Metrics(float density, float uiScale) {
        this.density = density;
        this.uiScale = uiScale;
        fonts = new FontStyles(uiScale);
    }

    public float getDensity() { return density; }

    public float getUiScale() { return uiScale; }

    public FontStyles getFonts() { return fonts; }

    public Theme getTheme() { return theme; }

    public void installTheme(Theme value) { theme = value; }
}
