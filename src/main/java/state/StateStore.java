package state;

/** A holder of one int state, starting at the value given (PlayerConfigParser variant 18). */
public final class StateStore {
    /**
     * Read and written directly, with no bounds or checks.
     */
    public int state;

    public StateStore(int state) {
        this.state = state;
    }
}
