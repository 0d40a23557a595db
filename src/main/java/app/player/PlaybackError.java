package app.player;

import java.io.Serializable;

import app.dispatch.ErrorDetail;

/**
 * Video error with code, message and error details
 */
public final class PlaybackError implements Serializable {
    public final int errorCode;
    public final String errorMessage;
    public final ErrorDetail cause;

    public PlaybackError(int errorCode, String errorMessage, ErrorDetail cause) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }
}
