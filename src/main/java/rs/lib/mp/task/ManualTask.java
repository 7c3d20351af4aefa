package rs.lib.mp.task;

/**
 * A task that finishes when its owner calls done().
 */
public class ManualTask extends Task {
    @Override
    public void done() {
        // Made public so the owner can end the task from outside.
        super.done();
    }
}
