/*
 * Runs a one-time tutorial over the landscape view that teaches swiping through time and then
 * returning to live time. start builds a finger sprite, an arrow sprite and a hint text,
 * subscribes to swipe, moment, locale and layout events, and runs a 16 ms timer that animates the
 * finger along the arrow. Two forward swipes of at least two whole hours move the state from first
 * swipe to second swipe to live, where the finger points at the live button and the time label
 * blinks. The moment becoming live then finishes the tutorial. Each exit ends in stop, which
 * unsubscribes, removes the sprites and dispatches finishedSignal.
 */
package tutorial;

import platform.App;

import controls.LiveButton;

import device.DeviceInfo;

import display.DisplayScale;

import yo.lib.mp.gl.landscape.core.LandscapeHost;

import settings.Settings;

import core.Log;

import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.NamedTextureRegion;
import rs.lib.mp.pixi.PixiStage;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.time.Moment;

import signal.Signal;

import timebar.TimeBar;

import time.Timer;

import ui.View;

import widget.BlinkAnimation;
import widget.DescriptionText;
import widget.Layoutable;
import widget.Metrics;

import yo.lib.mp.gl.landscape.core.TimeSwipeController;

/**
 * Controller to display a tutorial for using swipe time control on the landscape
 */

public class TutorialTimeSwipeController {
    private App app;
    /**
     * Finger and arrow are added to the view in start and set to null once removed from their
     * parent, so a null field means that sprite is already gone.
     */
    private NamedTextureRegion finger;
    private NamedTextureRegion arrow;
    private DescriptionText hint;
    /**
     * Display scale factor read once in start; sprite scales are always this times the stage
     * uiScale.
     */
    private float scale;
    /**
     * Ticks every 16 ms during the swipe steps; onLiveTapped reuses it as a one-shot 2000 ms delay
     * before teardown; null once stop has run.
     */
    private Timer timer;
    /**
     * Origin of the 4000 ms finger animation cycle.
     */
    private long animStartTime;
    /**
     * Moment time captured when a swipe begins; while it is still 0 no swipe has started and
     * swipe-end events are ignored.
     */
    private long startTime;

    private static final int STATE_IDLE = 0;
    private static final int STATE_SWIPE_FIRST = 1;
    private static final int STATE_SWIPE_SECOND = 2;
    private static final int STATE_LIVE = 3;
    private static final int STATE_FINISHED = 4;
    private int state;
    /**
     * Counts only swipes that advanced time by at least two whole hours.
     */
    private int swipeCount;
    /**
     * Becomes true only when the moment returns to live during the live step, so abort or dispose
     * leave it false.
     */
    private boolean finished;

    public Signal finishedSignal;
    /**
     * When true the timer is not started, the arrow stays fully opaque, the finger rests at the
     * end of its stroke and the swipe hint sits one padding higher.
     */
    public boolean isCompact;

    public TutorialTimeSwipeController(App app) {
        finishedSignal = new Signal<>();
        isCompact = false;
        state = STATE_IDLE;
        swipeCount = 0;
        finished = false;

        this.app = app;
    }

    private EventListener<EventBase> liveListener = new EventListener<EventBase>() {
        @Override
        public void onEvent(EventBase event) {
            // Fires on every moment change; acting only in the live step means returning to live
            // in any way completes the tutorial.
            if (state == STATE_LIVE && app.getModel().getMomentModel().moment.isLive()) {
                onLiveTapped();
            }
        }
    };

    private EventListener<EventBase> localeListener = new EventListener<EventBase>() {
        private void refresh() {
            updateHint();
            updateLayout();
        }
        @Override
        public void onEvent(EventBase event) {
            // Refresh is queued on the app's thread controller instead of running inside the
            // locale event call.
            app.getThreadController().queue(() -> refresh());
        }
    };

    private EventListener<EventBase> layoutListener = event -> {
        onLayout(event);
    };

    private void onLayout(EventBase event) {
        updateLayout();
    }

    /**
     * Hiding the finger while the user swipes keeps it out of the way; the swipe-end listener
     * shows it again.
     */
    private EventListener<EventBase> swipeStartListener = new EventListener<EventBase>() {
        @Override
        public void onEvent(EventBase event) {
            finger.setVisible(false);
            Moment moment = app.getModel().getMomentModel().moment;
            startTime = moment.getTimeMs();
        }
    };

    /**
     * Swipe-end handler: measures how far the displayed time moved since the swipe started and
     * advances the tutorial on qualifying swipes.
     */
    private EventListener<EventBase> timeAdvanceListener = new EventListener<EventBase>() {
        @Override
        public void onEvent(EventBase event) {
            if (startTime == 0) {
                return;
            }
            finger.setVisible(true);

            Moment moment = app.getModel().getMomentModel().moment;
            long dt = moment.getDisplayTimeMs() - startTime;
            // whole hours only
            float dtHours = dt / 3600000L;
            // The hour count comes from long division, so 7,199,999 ms gives 1 and is ignored
            // while 7,200,000 ms gives 2 and counts; backward swipes give negative values and
            // never count.
            if (dtHours < 2) {
                return;
            }

            // Only the first qualifying swipe switches the hint to the second-swipe text; the
            // second one goes straight to the live step below.
            if (swipeCount == 0) {
                state = STATE_SWIPE_SECOND;
                updateHint();
                updateLayout();
            }
            swipeCount++;

            if (swipeCount >= 2) {
                // Reaching live needs the moment to be away from live; if it already is live the
                // live step is skipped and the tutorial ends.
                if (!moment.isLive()) {
                    removeSwipeListeners();
                    moveToLive();
                }
                else {
                    Log.info("TutorialTimeSwipeController, live step missing");
                    stop();
                }
            }
        }
    };

    /**
     * Positions finger, hint and arrow for the current state; runs after every view layout, locale
     * change and state change.
     */
    private void updateLayout() {
        LandscapeHost landscape = app.getLandscapeHost();
        View view = landscape.getView();
        PixiStage stage = landscape.getStage();
        Metrics metrics = stage.getStats();
        float uiScale = metrics.getUiScale();
        float fingerOffset = 5 * uiScale;
        float hintPadding = 5 * uiScale;

        int stageWidth = stage.getWidth();
        boolean portrait = stage.getWidth() < stage.getHeight();
        float arrowY = 0;
        float x = 0;
        float y = 0;

        if (state == STATE_LIVE) {
            LiveButton liveButton = view.getTimeControls().getLiveButton();
            // The finger is placed below the live button only when the button exists; otherwise it
            // stays hidden during the live step.
            finger.setVisible(liveButton != null);
            if (finger.isVisible()) {
                liveButton.validate();
                // The point starts in the live button's parent coordinates, goes to global and
                // then into the finger's parent coordinates, so both can live in different
                // containers.
                Point fingerP = new Point(35 * uiScale, liveButton.getY() + liveButton.getHeight());

                DisplayObject liveButtonParent = liveButton.parent;
                liveButtonParent.localToGlobal(fingerP, fingerP);
                DisplayObject fingerParent = finger.parent;
                fingerP = fingerParent.globalToLocal(fingerP);

                finger.setX(fingerP.x);
                finger.setY(fingerP.y + fingerOffset);
            }
        }

        hint.apply();
        // Hint width is capped at the smaller of the stage width minus margins and 300 units, e.g.
        // stage width 400 with uiScale 1 gives min(390, 300) = 300.
        hint.getTextField().setMaxWidth(Math.min(stage.getWidth() - 10 * uiScale, 300 * uiScale));
        hint.invalidate();
        // Applying again after invalidate lets getWidth and getHeight reflect the new maximum
        // width before they are used for positioning.
        hint.apply();


        switch (state) {
            case STATE_SWIPE_FIRST:
            case STATE_SWIPE_SECOND:

                x = (int) (stage.getWidth() / 2 - hint.getWidth() / 2);
                Layoutable toolbar = view.getToolbar();
                float toolbarPaddingBottom = view.getToolbar().getPadding().getBottom();
                y = (int) toolbar.getHeight();
                // In landscape the hint goes below the time bar instead of the toolbar, 25 units
                // lower on phones and 45 on tablets; other devices keep the toolbar height.
                if (!portrait) {
                    TimeBar timeline = view.getTimeBarPanel().getTimeBar();
                    DeviceInfo device = DeviceInfo.instance;
                    if (device.isPhone()) {
                        y = (int) (timeline.getY() + timeline.getHeight()) + (int) (25 * uiScale);
                    }
                    else if (device.isTablet()) {
                        y = (int) (timeline.getY() + timeline.getHeight()) + (int) (45 * uiScale);
                    }
                }
                y = (int) (y + toolbarPaddingBottom);
                y = (int) (y + hintPadding);
                if (isCompact) y = (int) (y - hintPadding);
                break;
            case STATE_LIVE:
                // In portrait the hint sits under the finger's left edge; in landscape it sits to
                // the finger's right, top-aligned with it.
                x = (int) (finger.getX() - finger.getPivotX() * finger.getScale());
                y = (int) (finger.getY() + finger.getHeight() + fingerOffset);
                if (!portrait) {
                    x = (int) (finger.getX() - finger.getPivotX() * finger.getScale() + finger.getWidth());
                    y = (int) finger.getY();
                }
                break;
        }

        // In the finished state x and y stay 0, so the fading hint is left where it was.
        if (state != STATE_FINISHED) {
            hint.setX(x);
            hint.setY(y);
        }

        arrowY = (int) (y + (hint.getHeight() + hintPadding));

        // The arrow is centred horizontally one padding below the hint, and the finger is
        // repositioned at once rather than waiting for the next tick.
        if (state == STATE_SWIPE_FIRST || state == STATE_SWIPE_SECOND) {
            arrow.setY(arrowY);
            arrow.setX(stageWidth / 2.0f);
            updateAnimation();
        }
    }

    private EventListener<EventBase> timerListener = event -> onTimerTick(event);

    private void onTimerTick(EventBase event) {
        updateAnimation();
    }

    private EventListener<EventBase> stopListener = event -> onStopRequested(event);

    private void onStopRequested(EventBase event) {
        stop();
    }

    /**
     * On the first tick after the finished state, stops the timer and tears everything down
     * through stop.
     */
    private void updateAnimation() {
        if (state == STATE_FINISHED) {
            timer.stop();
            stop();
            return;
        }
        switch (state) {
            case STATE_SWIPE_FIRST:
            case STATE_SWIPE_SECOND:
                animateFinger();
                break;
        }
    }

    private void animateFinger() {
        PixiStage stage = app.getLandscapeHost().getStage();
        Metrics metrics = stage.getStats();
        int stageWidth = stage.getWidth();

        float uiScale = metrics.getUiScale();

        // Arrow alpha follows a 1 s triangle wave: at 0 ms alpha is 1, at 250 ms 0.75, at 500 ms
        // 0.5, then back up.
        float arrowAlphaFactor = Math.abs((float) (System.currentTimeMillis() % 1000) / 1000 - 0.5f) * 2;
        float arrowAlpha = 0.5f + 0.5f * arrowAlphaFactor;
        if (isCompact) {
            arrowAlpha = 1;
        }
        arrow.setAlpha(arrowAlpha);

        long t = System.currentTimeMillis() - animStartTime;
        if (finger.isVisible()) {
            // Position in the 4000 ms cycle: 0 to 0.05 pressed at scale 1.3, then shrinks to 1.0
            // by 0.1, slides from p0 to p1 until 0.7, grows back to 1.3 by 0.75 and holds at p1.
            float uniformTime = Math.abs((float) (t % 4000) / 4000);
            if (isCompact) {
                uniformTime = 0.7f;
            }
            // Both ends of the stroke span the arrow's width, shifted 20 units right, with the
            // finger at the arrow's vertical middle.
            float p0 = arrow.getX() - arrow.getWidth() / 2 + 20 * uiScale;
            float p1 = arrow.getX() + arrow.getWidth() / 2 + 20 * uiScale;
            float y = arrow.getY() + arrow.getHeight() / 2;
            float fingerX = p0;
            float fingerScale = 1;
            if (uniformTime < 0.05) {
                fingerScale = 1.3f;
            } else if (uniformTime < 0.1) {
                float pp = uniformTime - 0.05f;
                fingerScale = 1.3f - 0.3f * pp / 0.05f;
            } else if (uniformTime < 0.7) {
                // E.g. uniformTime 0.4 gives kk = 0.3 / 0.6 = 0.5, so the finger is halfway
                // between p0 and p1.
                float pp = uniformTime - 0.1f;
                float totalK = 0.6f;
                float kk = pp / totalK;
                fingerX = p0 + kk * (p1 - p0);
            } else if (uniformTime < 0.75) {
                fingerX = p1;
                float pp = uniformTime - 0.7f;
                float totalK = 0.05f;
                float kk = pp / totalK;
                fingerScale = 1 + 0.3f * kk;
            } else {
                fingerX = p1;
                fingerScale = 1.3f;
            }

            if (Settings.isRtl) {
                // Mirrors the finger for right-to-left locales, matching the arrow flipped in
                // start.
                fingerX = stageWidth - fingerX;
            }
            finger.setX(fingerX);
            finger.setY(y);
            // The cycle's press factor multiplies the base scale used in start.
            finger.setScaleX(scale * fingerScale * uiScale);
            finger.setScaleY(scale * fingerScale * uiScale);
        }
    }

    /**
     * Picks the translated hint for the current state; any state outside the three tutorial steps
     * gets the closing text.
     */
    private void updateHint() {
        String text = null;
        switch (state) {
            case STATE_SWIPE_FIRST:
                text = Settings.translate("Swipe the screen to see weather changes over time");
                break;
            case STATE_SWIPE_SECOND:
                text = Settings.translate("And one more time");
                break;
            case STATE_LIVE:
                text = Settings.translate("Press the 'LIVE' button to return to current time");
                break;
            default:
                text = Settings.translate("Watch weather with pleasure");
                break;
        }
        hint.setText(text);
    }

    /**
     * Completes the tutorial: stops the blink, drops the finger, marks it finished and fades the
     * hint out over 1000 ms.
     */
    private void onLiveTapped() {
        View view = app.getLandscapeHost().getView();
        ((BlinkAnimation) view.getTimeControls().getTimeLabel().getBlink()).stop();

        if (finger != null) {
            finger.parent.removeChild(finger);
            finger = null;
        }

        finished = true;
        state = STATE_FINISHED;

        view.showMessage(Settings.translate("Watch weather with pleasure"));
        hint.fadeTo(0);
        hint.setFadeDuration(1000);

        updateLayout();

        // The next tick, 2000 ms later, finds the finished state in updateAnimation and calls
        // stop, leaving time for the 1000 ms fade.
        timer.stop();
        timer.setDelay(2000);
        // timer will finish the job
        timer.start();
    }

    /**
     * Live step: the animation timer stops because the finger no longer moves, and the finger is
     * set upright at base scale instead of the tilted, possibly pressed swipe pose.
     */
    private void moveToLive() {
        LandscapeHost landscape = app.getLandscapeHost();
        View view = landscape.getView();
        float uiScale = landscape.getStage().getStats().getUiScale();
        timer.stop();
        state = STATE_LIVE;
        finger.setRotation(0);
        finger.setScaleX(scale * uiScale);
        finger.setScaleY(scale * uiScale);
        ((BlinkAnimation) view.getTimeControls().getTimeLabel().getBlink()).start();
        updateHint();
        updateLayout();
    }

    /**
     * Also detaches the arrow, which is only used during the swipe steps; it runs either when
     * moving to live or from stop in a swipe state, never both, since moveToLive changes the
     * state.
     */
    private void removeSwipeListeners() {
        TimeSwipeController timeSwipe = app.getLandscapeHost().getView().getLandscapeView().getTimeSwipe();
        timeSwipe.onSwipeStart.remove(swipeStartListener);
        timeSwipe.onSwipeEnd.remove(timeAdvanceListener);

        arrow.parent.removeChild(arrow);
        arrow = null;
    }

    /**
     * Tears down whatever the last state left behind and notifies listeners.
     */
    private void stop() {
        int prevState = state;
        // The state is reset before the guard, so repeated calls leave the controller idle.
        state = STATE_IDLE;

        // timer becomes null after the first teardown, so a second call skips cleanup and
        // finishedSignal is dispatched at most once per run.
        if (timer == null) return;

        timer.stop();
        timer.onTick.remove(timerListener);
        timer = null;
        View view = app.getLandscapeHost().getView();
        view.getOnAfterLayout().remove(layoutListener);

        if (prevState == STATE_SWIPE_FIRST || prevState == STATE_SWIPE_SECOND) {
            removeSwipeListeners();
        }
        // Only the live step started the time label blink; onLiveTapped already stopped it in the
        // finished state.
        if (prevState == STATE_LIVE) {
            ((BlinkAnimation) view.getTimeControls().getTimeLabel().getBlink()).stop();
        }

        if (finger != null) {
            finger.parent.removeChild(finger);
            finger = null;
        }
        if (hint != null) {
            hint.parent.removeChild(hint);
            hint = null;
        }
        app.getModel().getMomentModel().moment.onChange.remove(liveListener);
        Settings.onLocaleChange.remove(localeListener);
        finishedSignal.dispatch(null);
    }

    /**
     * Set on the first start; a second call logs an error and proceeds to the state check.
     */
    private boolean started;

    public void start() {
        if (started) {
            Log.error("TutorialTimeSwipeController start() for the second time");
        }
        started = true;

        // After stop the state is idle again, so only a run still in progress is refused here.
        if (state != STATE_IDLE) {
            Log.warning("TutorialTimeSwipeController is running");
            return;
        }
        LandscapeHost landscape = app.getLandscapeHost();
        View view = landscape.getView();
        Metrics metrics = landscape.getStage().getStats();
        float uiScale = metrics.getUiScale();
        scale = DisplayScale.instance.getFactor();

        TextureAtlas atlas = app.uiAtlas;
        finger = atlas.getRegion("finger");
        finger.setPivotX(72);
        finger.setPivotY(7);
        // The finger is tilted by 30 degrees during the swipe steps; moveToLive resets it.
        finger.setRotation((float) Math.PI / 6);
        finger.setScaleX(scale * uiScale);
        finger.setScaleY(scale * uiScale);
        view.addChild(finger);

        arrow = atlas.getRegion("swipe_arrow");
        arrow.setPivotX(arrow.getWidth() / 2);
        arrow.setScaleX(scale * uiScale);
        // A negative x scale mirrors the arrow for right-to-left locales, matching the finger
        // mirroring in animateFinger.
        if (Settings.isRtl) arrow.setScaleX(-scale * uiScale);
        arrow.setScaleY(scale * uiScale);
        view.addChild(arrow);

        hint = new DescriptionText();
        hint.setAlphaProperty("alpha");
        hint.setColorProperty("color");
        hint.setEnabled(false);

        hint.fontStyle = metrics.getFonts().getDefaultStyle();
        hint.setTheme(view.getTheme());
        view.addChild(hint);
        view.getOnAfterLayout().add(layoutListener);

        state = STATE_SWIPE_FIRST;
        swipeCount = 0;
        updateHint();
        // The hint starts transparent and fades in.
        hint.setAlpha(0);
        hint.fadeTo(1);

        TimeSwipeController timeSwipe = landscape.getView().getLandscapeView().getTimeSwipe();
        timeSwipe.onSwipeStart.add(swipeStartListener);
        timeSwipe.onSwipeEnd.add(timeAdvanceListener);
        app.getModel().getMomentModel().moment.onChange.add(liveListener);
        Settings.onLocaleChange.add(localeListener);

        updateLayout();

        animStartTime = System.currentTimeMillis();

        timer = new Timer(16);
        timer.onTick.add(timerListener);
        updateAnimation();
        // In compact mode the single updateAnimation call above draws one still frame and no ticks
        // follow.
        if (!isCompact) {
            timer.start();
        }
    }

    /**
     * Same teardown as abort, including dispatching finishedSignal.
     */
    public void dispose() {
        stop();
    }

    public void abort() {
        stop();
    }

    /**
     * Reports whether the user reached live time within the tutorial.
     */
    public boolean isFinished() {
        return finished;
    }
}
