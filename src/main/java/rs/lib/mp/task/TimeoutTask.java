package rs.lib.mp.task;

import rs.lib.mp.RsError;
import rs.lib.mp.event.EventBase;
import rs.lib.mp.event.EventListener;
import time.Timer;

/**
 * Starts its task and ends the same way it ends, but fails with a "timeout" error when the task
 * has not finished within timeoutMs. The task itself keeps running after a timeout; cancelling
 * this task cancels it.
 */
public class TimeoutTask extends Task {
    private final long timeoutMs;
    private final Task task;
    private Timer timer;

    private final EventListener<EventBase> taskListener;

    private final EventListener<EventBase> timeoutListener = event -> onTimeout();

    public TimeoutTask(long timeoutMs, Task task) {
        this.timeoutMs = timeoutMs;
        this.task = task;
        taskListener = event -> finishLike(task);
    }

    @Override
    protected void doStart() {
        // An already finished task is not started again; this task ends the way it did.
        if (task.isFinished()) {
            finishLike(task);
            return;
        }
        // Added before start, so a task that finishes inside start is still heard.
        task.onFinishSignal.add(taskListener);
        // One tick, timeoutMs after start; e.g. 5000 fires once, 5 s later.
        Timer timer = new Timer(timeoutMs, 1);
        this.timer = timer;
        timer.onTick.add(timeoutListener);
        timer.start();
        task.start();
    }

    private void onTimeout() {
        errorFinish(new RsError("timeout", "Timeout", "timeoutMs=" + timeoutMs + ", task=" + task));
    }

    @Override
    protected void doCancel() {
        task.cancel();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        // Runs however this task ends (task finished, timeout or cancel), so the timer and the
        // listener are dropped each time.
        task.onFinishSignal.remove(taskListener);
        Timer timer = this.timer;
        if (timer != null) {
            timer.stop();
            timer.onTick.remove(timeoutListener);
            this.timer = null;
        }
    }
}
