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
    // the same values under the names the players read
    public final int code;
    public final String message;
    public final ErrorDetail detail;

    public PlaybackError(int errorCode, String errorMessage, ErrorDetail cause) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.cause = cause;
        this.code = errorCode;
        this.message = errorMessage;
        this.detail = cause;
    }
}
