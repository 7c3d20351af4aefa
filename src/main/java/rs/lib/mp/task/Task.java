package rs.lib.mp.task;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventDispatcher;

/**
 * A unit of work with a life. start() dispatches onStartSignal, runs doInit() once and then
 * doStart(). The task ends by done() (success), errorFinish() (failure) or cancel(); then
 * doFinish() runs, then onFinishCallback, then the onFinishSignal listeners, then the composites
 * that hold it. A task that allows it (setUserCanRetryAfterError) may be retried after an error:
 * retry() clears the error, runs doRetry() and the task finishes again later.
 */
public abstract class Task {
    public interface FinishCallback {
        void onFinish(TaskEvent event);
    }

    public interface Callback extends FinishCallback {
    }

    public final EventDispatcher<EventBase> onStartSignal = new EventDispatcher<>();
    public final EventDispatcher<EventBase> onFinishSignal = new EventDispatcher<>();
    public FinishCallback onFinishCallback;

    /** The composites this task is a child of, told last when it finishes. */
    final ArrayList<CompositeTask> parents = new ArrayList<>();

    private String name;
    private int priority;
    private RsError error;
    private boolean started;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private boolean disposed;
    private boolean initialized;
    private boolean userCanRetryAfterError;

    /**
     * Starts the task; a task already running or finished is left as it is.
     */
    public void start() {
        // A finished task is not restarted; retry is the only way back.
        if (running || finished) return;
        // running is set before the start signal, so listeners see a running task.
        started = true;
        running = true;
        onStartSignal.dispatch(new TaskEvent(TaskEvent.START, this));
        // doInit runs only on the first start.
        if (!initialized) {
            initialized = true;
            doInit();
        }
        // A start listener or doInit may have ended the task; doStart is then skipped.
        if (running) doStart();
    }

    /** Ends the task with success. */
    protected void done() {
        finish();
    }

    /** Ends the task with the given error. */
    public void errorFinish(RsError error) {
        // The first end wins; a later error is dropped.
        if (finished) return;
        this.error = error;
        finish();
    }

    public void cancel() {
        if (finished) return;
        // cancelled is set before doCancel and finish, so both see it.
        cancelled = true;
        doCancel();
        finish();
    }

    /**
     * Runs a failed task again when setUserCanRetryAfterError(true) allows it; manual tells that
     * the user asked for it.
     */
    public void retry(boolean manual) {
        if (!userCanRetryAfterError) throw new IllegalStateException("Retry is not allowed, " + this);
        // Tasks still running, cancelled or successful cannot be retried.
        if (!finished || error == null || cancelled) {
            throw new IllegalStateException("Only a failed task can be retried, " + this);
        }
        // Back to running without start: no start signal, and doInit and doStart do not run again.
        error = null;
        finished = false;
        running = true;
        doRetry(manual);
    }

    public void dispose() {
        if (disposed) return;
        // doDispose runs only once.
        disposed = true;
        doDispose();
    }

    private void finish() {
        // finished is set first, so an end called again from a listener returns at once.
        if (finished) return;
        finished = true;
        running = false;
        TaskEvent event = new TaskEvent(TaskEvent.FINISH, this);
        // doFinish runs first, so a composite's own cleanup happens before the callback and
        // signal.
        doFinish(event);
        FinishCallback callback = onFinishCallback;
        if (callback != null) callback.onFinish(event);
        onFinishSignal.dispatch(event);
        // A copy, because a parent may remove this task while it is being told.
        for (CompositeTask parent : new ArrayList<>(parents)) {
            parent.onChildFinished(this);
        }
    }

    /** Ends this task the way the finished task ended: cancelled, failed or done. */
    protected void finishLike(Task task) {
        if (finished) return;
        // Cancel is checked before error, so a cancelled task that also has an error ends
        // cancelled.
        if (task.isCancelled()) {
            cancel();
        } else if (task.getError() != null) {
            errorFinish(task.getError());
        } else {
            done();
        }
    }

    /** Called once, at the first start, before doStart. */
    protected void doInit() {
    }

    /** Begins the work; the task stays running until it is ended. */
    protected void doStart() {
    }

    /** Called when the task has ended, before its callback and signal. */
    protected void doFinish(TaskEvent event) {
    }

    protected void doCancel() {
    }

    protected void doDispose() {
    }

    /** Begins the work again after an error; see retry. */
    protected void doRetry(boolean manual) {
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> callback) {
        // Wraps the Kotlin function; null clears the callback.
        onFinishCallback = callback == null ? null : callback::invoke;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void setCancelled(boolean value) {
        cancelled = value;
    }

    public boolean isSuccess() {
        // Success needs finished, not cancelled and no error.
        return finished && !cancelled && error == null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public RsError getError() {
        return error;
    }

    protected void setError(RsError value) {
        error = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int value) {
        priority = value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(name=" + name + ")";
    }
}
