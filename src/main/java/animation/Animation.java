package animation;

import java.util.ArrayList;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventListener;
import ticker.Ticker;

/**
 * Something that runs for its duration on a frame clock: play() starts it from the beginning,
 * each tick advances it by the tick's time, and at the end its listeners are told. Without a
 * clock (or with a zero duration) it ends at once.
 */
public abstract class Animation {
    /**
     * Time units are whatever the clock's tick delta is counted in.
     */
    private long duration = 300;
    private long elapsed;
    private boolean playing;
    private boolean disposed;
    private Ticker clock;
    private final ArrayList<AnimationListener> listeners = new ArrayList<>();

    /**
     * One listener instance, so the remove in stop() matches the add in play().
     */
    private final EventListener<EventBase> tickListener = e -> advance(((Number) ((DeltaEvent) e).delta).longValue());

    public long getDuration() { return duration; }
    public void setDuration(long value) { duration = value; }

    public boolean isPlaying() { return playing; }

    public boolean isRunning() { return playing; }

    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void play() {
        if (disposed) return;
        // Detaches from any earlier clock, so replaying never subscribes twice.
        stop();
        elapsed = 0;
        doStart();
        playing = true;
        clock = findClock();
        if (clock == null || duration <= 0) {
            finish();
            return;
        }
        clock.getTickEvent().add(tickListener);
    }

    /** Plays again from the current state. */
    public void restart() {
        play();
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        if (clock != null) clock.getTickEvent().remove(tickListener);
        clock = null;
    }

    public void dispose() {
        stop();
        listeners.clear();
        disposed = true;
    }

    private void advance(long delta) {
        if (!playing) return;
        elapsed += delta;
        // Overshoot ends the run: duration 300, elapsed 290 and a 16 tick give 306, so the last
        // update is exactly 1.
        if (elapsed >= duration) {
            finish();
            return;
        }
        doUpdate((float) elapsed / duration);
    }

    private void finish() {
        // The end state is always shown, even when no tick arrived.
        doUpdate(1f);
        stop();
        // Iterates a copy so a listener may add listeners or dispose without breaking the loop.
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationEnd(this);
        }
    }

    /** The clock to run on, or null when there is none. */
    protected abstract Ticker findClock();

    /** Called as play starts, before the first update. */
    protected abstract void doStart();

    /** Shows the state at progress 0..1. */
    protected abstract void doUpdate(float progress);
}
