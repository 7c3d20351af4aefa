package rs.lib.mp.event;

/**
 * Receives the values an {@link EventDispatcher} dispatches.
 */
public interface EventListener<T> {
    /**
     * This is called directly inside EventDispatcher.dispatch, on the dispatching thread.
     */
    void onEvent(T value);
}
