package rs.lib.mp.task;

import core.Time;
import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.thread.ThreadController;

/**
 * Builds a task on another thread controller, runs it there and ends the same way it ends
 * (success, error or cancel), back on the controller this task was started on.
 */
public class ThreadTask extends Task {
    private final ThreadController thread;
    private final TaskFactory factory;
    private Task task;
    private ThreadController home;

    public ThreadTask(ThreadController thread, TaskFactory factory) {
        this.thread = thread;
        this.factory = factory;
    }

    /** The built task, or null until it is built. */
    public Task getTask() {
        return task;
    }

    @Override
    protected void doStart() {
        // Kept so the finish is reported back on the controller that started this task.
        home = Time.currentThreadController();
        thread.post(() -> {
            // Cancelled before the posted work ran, so nothing is built.
            if (isFinished()) return;
            Task built = factory.build();
            task = built;
            // Posts back home, so finishLike runs on this task's controller and not on the one
            // that ran the built task.
            EventListener<EventBase> listener = event -> home.post(() -> finishLike(built));
            built.onFinishSignal.add(listener);
            built.start();
        });
    }

    @Override
    protected void doCancel() {
        // Read once, since task is set from the other controller. Before the build there is
        // nothing to cancel, and the check in doStart skips building.
        Task built = task;
        if (built != null && !built.isFinished()) thread.post(built::cancel);
    }
}
