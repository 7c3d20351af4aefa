package time;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventDispatcher;

/**
 * Ticks every delay ms on the Android main Looper once started, repeatCount times (0: until
 * stopped). onTick, tickEvent and event are one dispatcher. A paused timer keeps running but does
 * not tick until resumed. Changing the delay of a running timer restarts its wait.
 */
public class Timer {
    /**
     * Each timer takes the next number as its uin, starting at 1.
     */
    private static long nextUin = 1;

    public final EventDispatcher<EventBase> onTick = new EventDispatcher<>();
    public final EventDispatcher<EventBase> tickEvent = onTick;
    public final EventDispatcher<EventBase> event = onTick;
    public final long uin = nextUin++;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tickRunnable = this::tick;
    private long delay;
    private final int repeatCount;
    private int currentCount;
    private boolean running;
    private boolean paused;
    private long lastTickTime;
    private long deltaMs;

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
    }

    public void start() {
        if (running) return;
        running = true;
        // The first tick's deltaMs is measured from here.
        lastTickTime = SystemClock.uptimeMillis();
        schedule();
    }

    public void stop() {
        running = false;
        // currentCount is kept; only reset() sets it back to zero.
        handler.removeCallbacks(tickRunnable);
    }

    /** Stops the timer and sets its tick count back to zero. */
    public void reset() {
        stop();
        currentCount = 0;
    }

    public void setRunning(boolean value) {
        if (value) start();
        else stop();
    }

    public boolean isRunning() {
        return running;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long value) {
        delay = value;
        if (running) schedule();
    }

    public long getPeriod() {
        return delay;
    }

    public void setPeriod(long value) {
        setDelay(value);
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean value) {
        if (paused == value) return;
        paused = value;
        if (running) schedule();
    }

    /** Playing is the opposite of paused. */
    public void setPlay(boolean value) {
        setPaused(!value);
    }

    /** Milliseconds between the last tick and the one before it (or the start). */
    public long getDeltaMs() {
        return deltaMs;
    }

    private void schedule() {
        // Removing first keeps at most one tick pending, so each call restarts the full wait.
        handler.removeCallbacks(tickRunnable);
        // While paused nothing is posted; unpausing posts a fresh full delay.
        if (!paused) handler.postDelayed(tickRunnable, delay);
    }

    private void tick() {
        // A tick that still runs after stop or pause does nothing.
        if (!running || paused) return;
        // Uptime, which does not count deep sleep.
        long now = SystemClock.uptimeMillis();
        deltaMs = now - lastTickTime;
        lastTickTime = now;
        currentCount++;
        // With repeatCount 3, the third tick clears running and posts no more.
        if (repeatCount > 0 && currentCount >= repeatCount) {
            running = false;
        } else {
            schedule();
        }
        // Dispatched last, after the next tick is posted, so a listener that stops or re-times the
        // timer has the final say.
        onTick.dispatch(new EventBase("tick"));
    }
}
