package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;

import core.Log;
import landscape.WeatherStage;
import landscapecontext.ContextDelta;
import landscapecontext.LandscapeContext;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;

/**
 * A landscape on the host's display. Once it is on a stage with a context it runs doInit (which
 * builds the view and its parts), preloads the parts, then attaches them: from then on it is
 * loaded, passes context changes and play changes to the parts and ticks them every half day.
 */
public class Landscape extends DisplayObjectContainer {
    private LandscapeInfo info;
    private LandscapeContext context;
    private LandscapeView view;
    private float viewportWidth = Float.NaN;
    private float viewportHeight = Float.NaN;
    /**
     * Set before doInit runs, so a setContext call made from doInit does not start a second init.
     */
    private boolean initialized;
    private boolean loaded;
    private boolean play;
    private CompositeTask preloadTask;
    /** The stage's shared textures, which the preload waits for. */
    private Task texturesTask;
    private int loadingPartCount;
    private final ArrayList<Task> downloadTasks = new ArrayList<>();

    /** Dispatched when the parts have preloaded and are attached. */
    public final EventDispatcher<EventBase> onLoaded = new EventDispatcher<>();

    /**
     * Added in onPreloadFinish and removed in doDispose. The loaded check keeps changes away from
     * parts that are not attached yet.
     */
    private final EventListener<DeltaEvent> contextListener = e -> {
        if (loaded) view.parts.contextChange((ContextDelta) e.delta);
    };

    /**
     * Registered while the landscape is on a stage. Before the parts load it does nothing.
     */
    private final EventListener<Object> halfDayListener = e -> {
        if (loaded) view.parts.halfDayTick();
    };

    public LandscapeInfo getInfo() { return info; }

    public void setInfo(LandscapeInfo value) { info = value; }

    public LandscapeInfo requireInfo() {
        if (info == null) throw new IllegalStateException("Landscape info is null");
        return info;
    }

    public LandscapeContext getContext() { return context; }

    /** Sets the context; a landscape on a stage with a context initializes. */
    public void setContext(LandscapeContext value) {
        context = value;
        if (getStage() != null && !initialized) init();
    }

    public LandscapeView getLandscapeView() { return view; }

    /** Installs the view built in doInit, then runs onViewCreated. */
    protected void setLandscapeView(LandscapeView value) {
        view = value;
        addChild(value);
        if (!Float.isNaN(viewportWidth)) value.setViewportSize(viewportWidth, viewportHeight);
        value.parts.setLandscape(this);
        onViewCreated();
    }

    public MpPixiRenderer getRenderer() { return requireStage().getRenderer(); }

    /** The asset folder of the landscape: "landscape/" and the last part of its id. */
    public String getAssetsDir() {
        String id = requireInfo().getId();
        // For an id "a.b.village" this is "landscape/village". An id without a dot is used whole,
        // since lastIndexOf gives -1.
        return "landscape/" + id.substring(id.lastIndexOf('.') + 1);
    }

    /** The landscape's width in pixels, the view's width. */
    public float getWidth() { return view == null ? 0f : view.getWidth(); }

    public boolean isLoaded() { return loaded; }

    public boolean isPlay() { return play; }

    public void setPlay(boolean value) {
        // Setting the same value again does nothing, so doPlayChange and the parts only see real
        // changes.
        if (play == value) return;
        play = value;
        doPlayChange(value);
        if (loaded) view.parts.playChange(value);
    }

    /** Size of the area the host shows the landscape in; a view built later gets it too. */
    public void setViewportSize(float width, float height) {
        viewportWidth = width;
        viewportHeight = height;
        if (view != null) view.setViewportSize(width, height);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        if (context != null && !initialized) init();
        requireStage().getUpdateEvent().add(halfDayListener);
    }

    @Override
    protected void doStageRemoved() {
        requireStage().getUpdateEvent().remove(halfDayListener);
        super.doStageRemoved();
    }

    private void init() {
        initialized = true;
        doInit();
        // doInit must install the view through setLandscapeView, or init fails here.
        if (view == null) throw new IllegalStateException("doInit() created no view");
        ArrayList<Task> tasks = new ArrayList<>();
        view.parts.collectPreloadTasks(tasks);
        CompositeTask task = new CompositeTask();
        task.setName("Landscape preload");
        // The first landscape on the stage starts its shared textures; a later one waits for them.
        texturesTask = ((WeatherStage) requireStage()).getLandscapeTextures().getRepoTask();
        task.add(texturesTask, true, null);
        for (Task t : tasks) {
            // A part that fails to preload still shows; it keeps loading or shows its stub.
            task.add(t, true, null);
        }
        preloadTask = task;
        task.onFinishCallback = event -> onPreloadFinish();
        task.start();
    }

    private void onPreloadFinish() {
        preloadTask = null;
        // A landscape disposed before its preload finished never becomes loaded and never attaches
        // its parts.
        if (isDisposed()) return;
        loaded = true;
        // The parts attach before the context listener is added, so the first change finds them
        // attached. applyScroll runs after attach because parallax only moves attached parts that
        // have a dob.
        view.parts.attach();
        context.contextChangeEvent.add(contextListener);
        view.applyScroll();
        onLoaded.dispatch(new EventBase("loaded"));
        Log.debug("Landscape loaded, id=" + (info != null ? info.getId() : null));
    }

    /** A part started loading content. */
    public void onPartLoadStart() {
        loadingPartCount++;
    }

    /** A part finished loading content. */
    public void onPartLoadFinish() {
        loadingPartCount--;
        // An unmatched finish is logged and the count is clamped, so a later start still counts as
        // loading.
        if (loadingPartCount < 0) {
            Log.info("Landscape.onPartLoadFinish() without a start");
            loadingPartCount = 0;
        }
    }

    /** True while some part is loading content. */
    public boolean isPartLoading() { return loadingPartCount > 0; }

    /** Tracks a download of the landscape; it is cancelled when the landscape is disposed. */
    public void addDownloadTask(Task task) {
        downloadTasks.add(task);
        // Removed when it finishes, so the list holds only unfinished downloads.
        task.onFinishSignal.addOnce(e -> downloadTasks.remove(task));
    }

    @Override
    protected void doDispose() {
        if (preloadTask != null) {
            // The stage's shared textures load on for the next landscape.
            preloadTask.remove(texturesTask);
            preloadTask.cancel();
            preloadTask = null;
        }
        // Iterates a copy because a cancelled task's finish listener removes it from
        // downloadTasks.
        for (Task task : new ArrayList<>(downloadTasks)) {
            if (task.isRunning()) task.cancel();
        }
        downloadTasks.clear();
        if (context != null) context.contextChangeEvent.remove(contextListener);
        if (view != null) view.parts.dispose();
        loaded = false;
        super.doDispose();
    }

    /** Builds the view (setLandscapeView) and its parts. */
    protected void doInit() {
    }

    /** Runs once the view is installed. */
    protected void onViewCreated() {
    }

    protected void doPlayChange(boolean play) {
    }
}
