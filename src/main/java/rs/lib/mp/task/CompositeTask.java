package rs.lib.mp.task;

import java.util.ArrayList;

/**
 * A task made of child tasks. Its start starts the children; a child added later while it runs is
 * started at once. It finishes when all its children have finished and fails with the error of
 * the first child that fails (unless that child was added with canFail). Children added with the
 * mode "successive" run one after another in the order added. When it ends without success, its
 * unfinished children are cancelled.
 */
public class CompositeTask extends Task {
    private static final class Child {
        final Task task;
        final boolean canFail;
        final boolean successive;

        Child(Task task, boolean canFail, boolean successive) {
            this.task = task;
            this.canFail = canFail;
            this.successive = successive;
        }
    }

    private final ArrayList<Child> children = new ArrayList<>();
    private boolean childrenStarted;

    public void add(Task task) {
        add(task, false, null);
    }

    public void add(Task task, boolean canFail, String mode) {
        // Only null or "successive" is accepted; anything else throws before the child is added.
        if (mode != null && !"successive".equals(mode)) {
            throw new IllegalArgumentException("Unknown mode " + mode);
        }
        children.add(new Child(task, canFail, mode != null));
        // Registered as a parent so the child's finish reaches onChildFinished.
        task.parents.add(this);
        // Before this task starts, or after it has ended, the child is only recorded; doStart
        // starts it later.
        if (!childrenStarted || !isRunning()) return;
        startReadyChildren();
        // A child added already finished may complete this task here.
        checkCompletion();
    }

    public void remove(Task task) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).task == task) {
                children.remove(i);
                // No completion check here; the next child finish or add does it.
                task.parents.remove(this);
                return;
            }
        }
    }

    @Override
    protected void doStart() {
        childrenStarted = true;
        startReadyChildren();
        checkCompletion();
    }

    @Override
    protected void doFinish(TaskEvent event) {
        // Only a failed or cancelled end cancels children; on success all have already finished.
        if (isSuccess()) return;
        // A copy, because a cancelled child calls back into this task.
        for (Child child : new ArrayList<>(children)) {
            if (!child.task.isFinished()) child.task.cancel();
        }
    }

    void onChildFinished(Task task) {
        // Finishes arriving after this task ended are ignored, including those of children its own
        // doFinish cancels.
        if (!isRunning() || isCancelled()) return;
        Child child = find(task);
        if (child == null) return;
        // A canFail child's error is tolerated; the composite can still succeed.
        if (task.getError() != null && !child.canFail) {
            errorFinish(task.getError());
            return;
        }
        if (!childrenStarted) return;
        startReadyChildren();
        checkCompletion();
    }

    private Child find(Task task) {
        for (Child child : children) {
            if (child.task == task) return child;
        }
        return null;
    }

    /**
     * Starts the children not yet started; a successive child waits until the successive children
     * before it have finished.
     */
    private void startReadyChildren() {
        boolean successiveBusy = false;
        // A copy, because starting a child may add or remove children.
        for (Child child : new ArrayList<>(children)) {
            // Starting a child may end this task; stop then.
            if (!isRunning()) return;
            Task task = child.task;
            if (child.successive) {
                // Later successive children wait; non-successive ones still start.
                if (successiveBusy) continue;
                // An unfinished successive child blocks the successive ones after it; a finished
                // one lets the next start.
                if (!task.isFinished()) successiveBusy = true;
            }
            if (!task.isStarted() && !task.isFinished()) task.start();
        }
    }

    private void checkCompletion() {
        // With no children the loop passes, so a started empty composite finishes at once.
        if (!isRunning()) return;
        for (Child child : children) {
            if (!child.task.isFinished()) return;
        }
        done();
    }
}
