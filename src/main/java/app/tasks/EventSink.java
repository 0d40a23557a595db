package app.tasks;

/**
 * Receiver of a dispatched event (TaskRunnable kind 0): the source's token, the event and its
 * options.
 */
public interface EventSink {
    /**
     * token is the source's EventSource.token and identifies the origin.
     */
    void dispatch(Object token, Object payload, Object options);
}
