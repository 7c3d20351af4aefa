package landscapecontext;

import java.util.Calendar;
import java.util.TimeZone;

import sound.SoundManager;
import rs.lib.mp.event.ChangeEvent;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.MpPixiRenderer;
import thunder.Thunder;
import time.Timer;
import ticker.Ticker;
import wind.WindModel;
import yo.lib.mp.model.location.CityInfo;
import yo.lib.mp.model.location.moment.MomentModel;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * What a landscape shows: the model (place, moment and weather), the light it makes at each
 * distance, the season, the stage clock, the thunder, and a few host settings. Every change
 * reaches listeners as a {@link ContextDelta}: contextChangeEvent carries it in a DeltaEvent,
 * sizeEvent in a ChangeEvent.
 */
public class LandscapeContext {
    /** Light at a distance grows hazy by distance / (distance + HAZE_DISTANCE). */
    private static final float HAZE_DISTANCE = 3000f;
    /**
     * Daylight colours are 0xRRGGBB with no alpha byte; lightColorAt blends them by sun elevation.
     */
    private static final int DAY_COLOR = 0xffffff;
    private static final int TWILIGHT_COLOR = 0xffa070;
    private static final int NIGHT_COLOR = 0x3a4266;

    private final MomentModel model;
    private final LandscapeStage stage;
    private final Thunder thunder = new Thunder();
    private final SeasonState seasonState = new SeasonState();
    private final CalendarInfo calendar = new CalendarInfo();

    public String name;
    /** How the host clips the landscape, e.g. "clip". */
    public String clipMode;
    public int mode;
    /** The host's switch for the view's parallax. */
    private boolean flag;
    private boolean cloudsEnabled = true;
    private SoundManager soundManager;
    private WindModel windModel;

    public final EventDispatcher<DeltaEvent> contextChangeEvent = new EventDispatcher<>();
    public final EventDispatcher<ChangeEvent> sizeEvent = new EventDispatcher<>();

    /**
     * Each moment change gets its own delta, so no flags carry over from an earlier change.
     */
    private final EventListener<EventBase> momentListener = e -> {
        ContextDelta delta = new ContextDelta();
        delta.setTime(true);
        delta.setLight(true);
        apply(delta);
    };

    /** While the moment is live its time runs on; the light follows once a minute. */
    private final Timer liveTimer = new Timer(60_000L);

    private final EventListener<EventBase> liveListener = this::onLiveTick;

    public LandscapeContext(MomentModel model, MpPixiRenderer renderer) {
        this.model = model;
        this.stage = new LandscapeStage(renderer);
        // Sets seasonId before any listener runs, so a later apply reports only a real season
        // change.
        seasonState.update();
        model.moment.onChange.add(momentListener);
        liveTimer.onTick.add(liveListener);
        // Ticks arrive every minute even when the moment is not live; onLiveTick filters them.
        liveTimer.start();
    }

    private void onLiveTick(EventBase e) {
        // Reuses the moment listener, so a live minute reports time and light like a moment
        // change.
        if (model.moment.isLive()) momentListener.onEvent(e);
    }

    public MomentModel getModel() { return model; }

    public MomentWeather getWeather() { return model.weather; }

    public LandscapeStage getStage() { return stage; }

    public Thunder getThunder() { return thunder; }

    public SeasonState getSeasonState() { return seasonState; }

    public CalendarInfo getCalendar() { return calendar; }

    /** The wind blowing in the landscape; null when it has none. */
    public WindModel getWindModel() { return windModel; }

    public void setWindModel(WindModel value) { windModel = value; }

    /** Where the landscape's sounds play; null while sound is off. */
    public SoundManager getSoundManager() { return soundManager; }

    public void setSoundManager(SoundManager value) { soundManager = value; }

    public boolean getFlag() { return flag; }

    public void setFlag(boolean value) {
        // An unchanged value sends no event.
        if (flag == value) return;
        flag = value;
        ContextDelta delta = new ContextDelta();
        // The parallax switch is reported as a size change.
        delta.setSize(true);
        apply(delta);
    }

    /** Whether the cumulus clouds come and go. */
    public boolean isCloudsEnabled() { return cloudsEnabled; }

    public void setCloudsEnabled(boolean value) {
        if (cloudsEnabled == value) return;
        cloudsEnabled = value;
        ContextDelta delta = new ContextDelta();
        // Clouds turning on or off count as a weather change.
        delta.setWeather(true);
        apply(delta);
    }

    /** The host tells that the weather of the model changed. */
    public void onWeatherChange() {
        ContextDelta delta = new ContextDelta();
        delta.setWeather(true);
        delta.setLight(true);
        apply(delta);
    }

    /** The area the landscape is shown in changed size. */
    public void onSizeChange() {
        ContextDelta delta = new ContextDelta();
        delta.setSize(true);
        apply(delta);
    }

    private void apply(ContextDelta delta) {
        // The season is rechecked on every change, so its flag can ride along with any delta.
        if (seasonState.update()) delta.setSeason(true);
        contextChangeEvent.dispatch(new DeltaEvent("contextChange", delta));
        // sizeEvent fires on every change, not just size, with the same delta and after
        // contextChangeEvent.
        sizeEvent.dispatch(new ChangeEvent("change", delta));
    }

    /** The sun's elevation in degrees; 0 when the place is unknown. */
    public float sunAngle() {
        double elevation = model.getSunMoonState().getSunPosition().getElevation();
        // An unknown place gives NaN; 0 turns the light into the twilight colour.
        return Double.isNaN(elevation) ? 0f : (float) elevation;
    }

    /** The colour of daylight now: white by day, warm at sunrise and sunset, dark blue at night. */
    public int lightColor() {
        return lightColorAt(sunAngle());
    }

    /** The colour of daylight with the sun at elevation e degrees, under the current sky. */
    public int lightColorAt(float e) {
        int color;
        // Example: e 5 gives the colour halfway from twilight to day, e -6 halfway from night to
        // twilight.
        if (e >= 10f) {
            color = DAY_COLOR;
        } else if (e >= 0f) {
            color = mix(TWILIGHT_COLOR, DAY_COLOR, e / 10f);
        } else if (e >= -12f) {
            color = mix(NIGHT_COLOR, TWILIGHT_COLOR, (e + 12f) / 12f);
        } else {
            color = NIGHT_COLOR;
        }
        // An overcast sky lets a fifth less light through.
        if (isOvercast()) {
            // Each channel times 0.8: white becomes 0xcccccc.
            color = mix(0, color, 0.8f);
        }
        return color;
    }

    public boolean isOvercast() {
        // Calling equals on the literal makes a null cloud value read as not overcast.
        return "overcast".equals(model.weather.getSky().getClouds().getValue());
    }

    /** The colour between from (t 0) and to (t 1), by channel. */
    public static int mix(int from, int to, float t) {
        int result = 0;
        // Channels are blended one by one; the top byte is dropped, so the result has no alpha.
        for (int shift = 0; shift <= 16; shift += 8) {
            float a = from >> shift & 0xff;
            float b = to >> shift & 0xff;
            // Math.round rounds each channel to nearest, e.g. 0 to 255 at t 0.5 gives 128.
            result |= Math.round(a + (b - a) * t) << shift;
        }
        return result;
    }

    /**
     * Writes into colour transform ct (multipliers then offsets) the light on a material at a
     * distance: the light colour, brightened for snow and left out for lights, fading into the
     * haze with distance.
     */
    public void applyDistanceColorTransform(float[] ct, float distance, String material) {
        int light = lightColor();
        // The haze is the light colour at 70%.
        int haze = mix(0, light, 0.7f);
        // Example: distance 3000 gives h 0.5, 9000 gives 0.75; a NaN or non-positive distance gets
        // no haze.
        float h = Float.isNaN(distance) || distance <= 0f ? 0f : distance / (distance + HAZE_DISTANCE);
        for (int i = 0; i < 3; i++) {
            // i 0, 1 and 2 take red, green and blue.
            int shift = 16 - 8 * i;
            float l = (light >> shift & 0xff) / 255f;
            if ("light".equals(material)) {
                l = 1f;
            } else if ("snow".equals(material)) {
                // Snow moves 30% of the way to full: 0.5 becomes 0.65.
                l = l + (1f - l) * 0.3f;
            }
            // ct[0..2] multiply and ct[4..6] add, so ct must hold at least 8 values.
            ct[i] = l * (1f - h);
            ct[i + 4] = (haze >> shift & 0xff) / 255f * h;
        }
        // Alpha passes through unchanged.
        ct[3] = 1f;
        ct[7] = 0f;
    }

    public static void updateColorTransform(LandscapeContext context, float[] ct, float distance) {
        // "ground" matches neither special material, so it gets the plain light.
        context.applyDistanceColorTransform(ct, distance, "ground");
    }

    public static void updateColorTransform(LandscapeContext context, float[] ct, float distance, String material) {
        context.applyDistanceColorTransform(ct, distance, material);
    }

    public void dispose() {
        // Undoes the constructor's subscriptions, so the model and timer no longer call into this
        // context.
        model.moment.onChange.remove(momentListener);
        liveTimer.stop();
        liveTimer.onTick.remove(liveListener);
        thunder.dispose();
    }

    /** The place's local calendar at the moment. */
    private Calendar localCalendar() {
        CityInfo city = model.location.resolveCityInfo();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The zone is in hours: 5.5 gives 19,800,000 ms. An unknown city stays on UTC.
        long offset = city == null ? 0L : Math.round(city.getTimeZone() * 3600000.0);
        // A UTC calendar on shifted millis shows the place's wall time in its fields.
        c.setTimeInMillis(model.moment.getTimeMs() + offset);
        return c;
    }

    /** The season at the place and moment. */
    public class SeasonState {
        private String seasonId;

        public String getSeasonId() { return seasonId; }

        /** Works the season out from the month, turned half a year south of the equator. */
        boolean update() {
            // MONTH is 0-based: JANUARY is 0, DECEMBER 11.
            int month = localCalendar().get(Calendar.MONTH);
            CityInfo city = model.location.resolveCityInfo();
            // South of the equator months shift by six: July (6) becomes January (0), so it is
            // winter.
            if (city != null && city.getLatitude() < 0) month = (month + 6) % 12;
            String value;
            if (month == Calendar.DECEMBER || month <= Calendar.FEBRUARY) {
                value = "winter";
            } else if (month <= Calendar.MAY) {
                value = "spring";
            } else if (month <= Calendar.AUGUST) {
                value = "summer";
            } else {
                value = "autumn";
            }
            // Returns true only when the season differs from the last one.
            if (value.equals(seasonId)) return false;
            seasonId = value;
            return true;
        }
    }

    /** The calendar at the place and moment. */
    public class CalendarInfo {
        private final DayInfo day = new DayInfo();

        public DayInfo getDay() { return day; }
    }

    /** The day at the place and moment. */
    public class DayInfo {
        public boolean isWeekend() {
            // Saturday and Sunday are taken from the place's local calendar, not the device's.
            int dayOfWeek = localCalendar().get(Calendar.DAY_OF_WEEK);
            return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
        }
    }

    /** The stage clock parts run on: the renderer's frame ticker. */
    public static class LandscapeStage {
        private final MpPixiRenderer renderer;

        /**
         * Only the context builds a stage.
         */
        LandscapeStage(MpPixiRenderer renderer) {
            this.renderer = renderer;
        }

        /**
         * Parts share the renderer's frame clock.
         */
        public Ticker getTicker() { return renderer.frameClock; }
    }
}
