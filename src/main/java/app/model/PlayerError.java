package app.model;

/**
 * A playback error as the SDK's listeners get it: its code, a description and the HTTP status of
 * the request that failed (-1 when none).
 */
public final class PlayerError {
    public final int code;
    public final String description;
    public final int httpStatusCode;

    public PlayerError(int code, String description, int httpStatusCode) {
        this.code = code;
        this.description = description;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "PlayerError{code=" + code + ", description=" + description + ", httpStatusCode=" + httpStatusCode + "}";
    }
}
