package rs.lib.mp.task;

/**
 * Builds a task.
 */
public interface TaskFactory {
    /**
     * ThreadTask calls this on its target controller, so the building happens there.
     */
    Task build();
}
