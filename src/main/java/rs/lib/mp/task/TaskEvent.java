/*
 * Pairs an event type string with the Task it concerns, which listeners read back through getTask.
 */
package rs.lib.mp.task;

import rs.lib.mp.event.EventBase;

/**
 * Tells that a task started or finished.
 */
public class TaskEvent extends EventBase {
    public static final String START = "start";
    public static final String FINISH = "finish";

    private final Task task;

    /**
     * The type goes to EventBase unchecked, so any string works, not only START or FINISH.
     */
    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
