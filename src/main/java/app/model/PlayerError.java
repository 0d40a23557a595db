package app.model;

/**
 * A playback error as the SDK's listeners get it: its code, a description and the HTTP status of
 * the request that failed (-1 when none).
 */
public final class PlayerError {
    public final int code;
    public final String description;
    public final int httpStatusCode;
    /** code and description under the names FragmentCallback reads. */
    public final int errorCode;
    public final String errorMessage;

    public PlayerError(int code, String description, int httpStatusCode) {
        this.code = code;
        this.description = description;
        this.httpStatusCode = httpStatusCode;
        // errorCode and errorMessage always equal code and description; FragmentCallback and other
        // listeners see the same values under either name.
        this.errorCode = code;
        this.errorMessage = description;
    }

    @Override
    public String toString() {
        return "PlayerError{code=" + code + ", description=" + description + ", httpStatusCode=" + httpStatusCode + "}";
    }
}
