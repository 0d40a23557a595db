package app.tasks;

/**
 * Payload handed with a dispatched event to an {@link EventSink} (TaskRunnable kind 0).
 */
public interface EventPayload {
}
