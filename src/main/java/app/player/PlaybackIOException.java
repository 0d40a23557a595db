/*
 * Carries an IO failure with an error type, renderer index, renderer name and error code.
 * isRecoverable comes from the renderer index, where zero or below counts as recoverable. So the
 * two-argument constructor, which passes -1, always gives true, while the cause-only constructor
 * fixes type 2 and false.
 */
package app.player;

import java.io.IOException;

public final class PlaybackIOException extends IOException {
    public final int errorType;
    public final boolean isRecoverable;
    public final int errorCode, rendererIndex;
    public final String rendererName;

    public PlaybackIOException(int type, Exception e) {
        this(type, -1, null, -1, e);
    }

    public PlaybackIOException(int type, int rendererIndex, String rendererName, int errorCode, Exception e) {
        super(e);
        this.errorType = type;
        this.rendererIndex = rendererIndex;
        this.rendererName = rendererName;
        this.errorCode = errorCode;
        this.isRecoverable = rendererIndex <= 0;
    }

    public PlaybackIOException(Exception e) {
        super(e);
        this.errorType = 2;
        this.rendererIndex = -1;
        this.rendererName = null;
        this.errorCode = -1;
        this.isRecoverable = false;
    }
}
