package timing;

/** The duration (in seconds) a tracked session reports for its media; kind 9 is the meta's duration. */
public final class DurationCallback {
    /**
     * Whole seconds. Kinds other than 9 are not interpreted here.
     */
    public final int durationSeconds;
    public final int kind;

    public DurationCallback(int durationSeconds, int kind) {
        this.durationSeconds = durationSeconds;
        this.kind = kind;
    }
}
