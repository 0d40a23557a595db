package app.tasks;

/**
 * Origin of a dispatched event (TaskRunnable kind 0); its token identifies it to the sink.
 */
public class EventSource {
    /**
     * Final, so a source keeps the token it was built with.
     */
    public final Object token;

    public EventSource(Object token) {
        this.token = token;
    }
}
