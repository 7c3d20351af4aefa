package rs.lib.mp.task;

/**
 * Builds a task (also imported as TaskBuilder).
 */
public interface TaskFactory {
    Task build();
}
